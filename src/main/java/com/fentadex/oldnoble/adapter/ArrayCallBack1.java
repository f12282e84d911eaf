/*
 * Dispatches to one of four callback methods: each doIt method calls the doCallback method with
 * the same two digits on the supplied listener, immediately and on the caller's thread; no state
 * is kept.
 */
package com.fentadex.oldnoble.adapter;

public class ArrayCallBack1 {
    public void doIt11(IArrayBack mICallBack){
        mICallBack.doCallback11();
    }
    
    public void doIt12(IArrayBack mICallBack){
        mICallBack.doCallback12();
    }
    
    public void doIt21(IArrayBack mICallBack){
        mICallBack.doCallback21();
    }
    
    public void doIt22(IArrayBack mICallBack){
        mICallBack.doCallback22();
    }
 
    public interface IArrayBack{///定义一个回调接口
        public void doCallback11();
        public void doCallback12();
        public void doCallback21();
        public void doCallback22();
    }
}
