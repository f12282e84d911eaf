/*
 * doIt invokes the given callback's doCallback at once, on the calling thread.
 */
package com.fentadex.oldnoble.adapter;

public class Alarm {
    public void doIt(ICallBack mICallBack){
        mICallBack.doCallback();
    }
 
    public interface ICallBack{///定义一个回调接口
        public void doCallback();
    }
}
