/*
 * Carries one piece of a server reply: its data type, raw bytes and action. getEzMessage decodes
 * the bytes into an EzMessage only for EZMESSAGE or JSON data, returning null for other types or
 * when decoding throws.
 */
package com.ez08.net;

import com.ez08.net.utils.EzMessage;
import com.ez08.net.utils.EzMessageFactory;

public class EzResponseData {

    // 数据的类型
    public int mDataType;
    // 返回数据的内容
    public byte[] mData;
    // 返回行为
    public String mAction;


    public int mSubSn;
    public EzResponseData(int dataType, byte[] res, String action) {
        // 初始化返回数据对象
        this.mAction = action;
        this.mDataType = dataType;
        this.mData = res;
    }

    /**
     * 获得指令的ezMessage对象
     *
     * @return
     */
    public EzMessage getEzMessage() {
        EzMessage msg = null;
        if ((mDataType == EzRequest.DATA_TYPE_EZMESSAGE) || (mDataType == EzRequest.DATA_TYPE_JSON)) {
            try {
            	msg = EzMessageFactory.CreateMessageObject( mData);
            } catch (Exception e) {
                // 解析失败时返回null
            }
        }
        return msg;
    }
}
