/*
 * Holds one stored message as public string fields, with setters for all of them but getters only
 * for id, time, hasReadFlag and url. text, title and flag are reachable only through the fields,
 * and the flags hold strings such as "1", not numbers.
 */
package com.fentadex.oldnoble.adapter;

/** 本地保存的消息（tb_mes 的一行）；flag 2 系统消息，1 广播；hasReadFlag "1" 未读，"2" 已读 */
public class MesEnity {
    public String id;
    public String text;
    public String title;
    public String time;
    public String flag;
    public String hasReadFlag;
    public String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getHasReadFlag() {
        return hasReadFlag;
    }

    public void setHasReadFlag(String hasReadFlag) {
        this.hasReadFlag = hasReadFlag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
