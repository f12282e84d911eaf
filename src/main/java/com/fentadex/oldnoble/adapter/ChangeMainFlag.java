/*
 * Forwards each doIt call straight to the matching doCallback of the given ChangeCallBack on the
 * calling thread; the class keeps no state, and a null argument throws NullPointerException.
 */
package com.fentadex.oldnoble.adapter;

public class ChangeMainFlag {
    public void doIt1(ChangeCallBack mChangeCallBack){
        mChangeCallBack.doCallback1();
    }
    
    public void doIt2(ChangeCallBack mChangeCallBack){
        mChangeCallBack.doCallback2();
    }
    
    public void doIt3(ChangeCallBack mChangeCallBack){
        mChangeCallBack.doCallback3();
    }
 
    public interface ChangeCallBack{///定义一个回调接口
        public void doCallback1();
        public void doCallback2();
        public void doCallback3();
    }
}
