/*
 * NetPakage holds one framed packet and writes it into a Netty ByteBuf. The flag byte picks the
 * layout: heartbeat types write the flag alone, while confirm and data types add the sequence
 * number and child fields. Only data packets carry an action name and content. Construct with the
 * fields the chosen flag needs, then call socketWrite once per buffer.
 */
package com.ez08.net;

import io.netty.buffer.ByteBuf;

import java.io.UnsupportedEncodingException;

public class NetPakage {
	public byte flag = 0;
	public int  sn = 0;
	public short  childFlag = 0;
	public short  childSn = 0;
	public String action;
	public byte   contentType;
	public byte[] content;
	
	/**
	 * Flag values that socketWrite recognises; any other flag makes it return false.
	 */
	public static final byte NETPAKAGE_TYPE_CONFIRM = (byte)0xFD;
	public static final byte NETPAKAGE_TYPE_DATA = (byte)0xFE;
	public static final byte NETPAKAGE_TYPE_HEARTBEAT = (byte)0xfc;
	public static final byte NETPAKAGE_TYPE_HEARTBEAT_RESPONSE = (byte)0xFB;


	public NetPakage(byte flag) {
		super();
		this.flag = flag;
	}
	/**
	 * 构造数据包
	 */
	public NetPakage(byte flag, int sn, String action,
            byte contentType, byte[] content) {
		super();
		this.flag = flag;
		this.sn = sn;
		this.childFlag = 0;
		this.childSn = 0;
		this.action = action;
		this.contentType = contentType;
		this.content = content;
	}
	public NetPakage(byte flag, int sn, short childFlag, short childSn) {
		super();
		this.flag = flag;
		this.sn = sn;
		this.childFlag = childFlag;
		this.childSn = childSn;
	}
	
	public NetPakage(byte flag, int sn, short childFlag, short childSn,
			 byte contentType, byte[] content) {
	  this(flag, sn, childFlag, childSn, null, contentType, content);
	}

	public NetPakage(byte flag, int sn, short childFlag, short childSn,
			String action, byte contentType, byte[] content) {
		super();
		this.flag = flag;
		this.sn = sn;
		this.childFlag = childFlag;
		this.childSn = childSn;
		this.action = action;
		this.contentType = contentType;
		this.content = content;
	}

	/**
	 * Writes big-endian fields in a fixed order. A confirm packet is 9 bytes (1+4+2+2). For a data
	 * packet with action "ab" and 3 content bytes the total is 9 + 2 + 2 + 1 + 4 + 3 = 21 bytes.
	 * Returns false for a null buffer or an unknown flag.
	 */
	public boolean socketWrite(ByteBuf xs) {
		boolean succ = false;
		if (xs != null) {
			succ = true;
			if (this.flag == NETPAKAGE_TYPE_HEARTBEAT || this.flag == NETPAKAGE_TYPE_HEARTBEAT_RESPONSE) {
				xs.writeByte(this.flag);
			} else if (this.flag == NETPAKAGE_TYPE_CONFIRM) {
				xs.writeByte(this.flag);
				xs.writeInt(this.sn);
				xs.writeShort(this.childFlag);
				xs.writeShort(this.childSn);
			} else if (this.flag == NETPAKAGE_TYPE_DATA) {
				xs.writeByte(this.flag);
				xs.writeInt(this.sn);
				xs.writeShort(this.childFlag);
				xs.writeShort(this.childSn);
				// A data packet needs a non-empty action, so null or "" makes the result false.
				if (this.action == null || "".equalsIgnoreCase(this.action)) {
					succ = false;
				} else {
					try {
						// The length prefix counts UTF-8 bytes, not characters, so a multi-byte
						// action is longer on the wire than its String length.
						byte[] actionBytes = this.action.getBytes("UTF-8");
						xs.writeShort(actionBytes.length);
						xs.writeBytes(actionBytes);
						xs.writeByte(this.contentType);
						xs.writeInt(this.content.length);
						xs.writeBytes(this.content);
					} catch (UnsupportedEncodingException e) {
						succ = false;
						e.printStackTrace();
					}
				}
			} else {
				succ = false;
			}
		}
		return succ;
	}

}
