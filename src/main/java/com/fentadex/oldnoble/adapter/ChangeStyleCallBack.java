/*
 * doIt1 and doIt2 invoke doStyleCallback1 and doStyleCallback2 on the supplied listener
 * immediately; nothing is stored between calls.
 */
package com.fentadex.oldnoble.adapter;

public class ChangeStyleCallBack {
    public void doIt1(StyleCallBack mICallBack){
        mICallBack.doStyleCallback1();
    }
    
    public void doIt2(StyleCallBack mICallBack){
        mICallBack.doStyleCallback2();
    }
    
 
    public interface StyleCallBack{///定义一个回调接口
        public void doStyleCallback1();
        public void doStyleCallback2();
    }
}
