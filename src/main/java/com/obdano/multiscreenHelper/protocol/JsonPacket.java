/*
 * Frames a command and an optional JSON body for sending, and reads them back from received
 * buffers. The frame is a 2-byte body length and a 2-byte command, both big-endian, followed by
 * the body as UTF-8 JSON text. toBuffer builds a frame from cmd and body. The read methods take
 * the header values or the body from a buffer, and the body methods also store what they parse in
 * body.
 */
package com.obdano.multiscreenHelper.protocol;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class JsonPacket {
	public static String TAG = "JSonPacket";
	//包体JSON格式结构
	//Body长度、     命令字     、BODY（不限格式）
	//2byte        2byte       ?byte
	public int cmd;
	/**
	 * When null, toBuffer sends a 4-byte header only, with length 0.
	 */
	public JSONObject body;

	/**
	 * Only the low 16 bits of the body length and of cmd are written. For example, cmd 0x0102
	 * gives ret[2]=0x01 and ret[3]=0x02.
	 */
	public byte[] toBuffer() {
		byte[] ret = null;
		if (body!=null)
		{
			byte[] body = null;  
			try {
				body = this.body.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "toBuffer() UnsupportedEncodingException: "+e.getMessage());
				e.printStackTrace();
				return null;
			}
			ret = new byte[body.length  //Body内容
			                      + 2  //Body长度
			                      + 2  //命令字长度
			                      	];
			
			int len = body.length;
			// The body starts at offset 4, after the two 2-byte header fields.
			System.arraycopy(body, 0, ret, 4, body.length);
			
			ret[0] = new Integer((len>>8)&0x00FF).byteValue();
			ret[1] = new Integer(len&0x00FF).byteValue();
			ret[2] = new Integer((cmd>>8)&0x00FFFF).byteValue();
			ret[3] = new Integer(cmd&0x00FFFF).byteValue();
			
		}
		else
		{
			// With no body, the frame is the 4-byte header alone, with length bytes 0x00 0x00.
			ret = new byte[4];
			int len = 0; 
			
			ret[0] = new Integer((len>>8)&0x00FFFF).byteValue();
			ret[1] = new Integer(len&0x00FFFF).byteValue();
			ret[2] = new Integer((cmd>>8)&0x00FFFF).byteValue();
			ret[3] = new Integer(cmd&0x00FFFF).byteValue();
		}

		return ret;
	}
	
	/**
	 * Expects the body bytes only, without the 4-byte header. On any failure it returns null and
	 * leaves the previous body in place.
	 */
	public JSONObject getBodyFromBodyBuffer(byte[] body) 
	{
		try {
			String str = new String(body, "UTF-8");
			 this.body = new JSONObject(str);
		} catch (Exception e) {
			Log.d(TAG, "getBodyFromBuffer() Exception: "+e.getMessage());
			e.printStackTrace();
			return null;
		}
		return this.body;		
	}
	
	/**
	 * Skips the 4-byte header and parses the rest as the body. A buffer shorter than 4 bytes
	 * throws inside the try, so the method returns null.
	 */
	public JSONObject getBodyFromBuffer(byte[] body) 
	{
		try {
			String str = new String(body, 4, body.length-4, "UTF-8");
			this.body = new JSONObject(str);
		} catch (Exception e) {
			Log.d(TAG, "getBodyFromBuffer() Exception: "+e.getMessage());
			e.printStackTrace();
			return null;
		}
		return this.body;		
	}
	
	public int getCmdFromeBuffer(byte[] buff)
	{
		// The command is read from bytes 2 and 3 of the header.
		return readUnsignedShort(buff, 2);		
	}
	
	public int getBodylenFromeBuffer(byte[] buff)
	{
		// The body length is read from bytes 0 and 1 of the header.
		return readUnsignedShort(buff, 0);		
	}
	
	/**
	 * The byte at offset is the high byte and the next one is the low byte; e.g. 0x01, 0x2C gives
	 * 300. offset + 1 must lie inside buf.
	 */
	static int readUnsignedShort(byte[] buf, int offset) {
		int ret = 0;

		ret |= (buf[offset] & 0xFF) << 8;
		ret |= (buf[offset + 1] & 0xFF);

		return ret;
	}
}
