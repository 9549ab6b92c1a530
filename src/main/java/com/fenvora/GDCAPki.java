/*
 * Wraps a native cryptographic device library behind one Java object that callers use for device
 * checks, PIN login and change, label reads, Base64, random bytes, hashing, symmetric ciphers,
 * envelopes, signatures and certificate checks. Nearly every operation follows one pattern: clear
 * the shared status, reload the native wrapper if it is absent, reject empty input with a
 * method-specific negative code, call the native function, and copy the reported number of bytes
 * out of a preallocated buffer. Callers get a byte array, handle, boolean or int, while the
 * detailed code of the latest call stays in one static status field read through GetCurStatus.
 * Handle-based work runs Create, then Update or single-shot calls, then Final, then Destroy.
 */
package com.fenvora;

import com.branerio.GDCAServiceUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 操作key 操作证书,
 * @Filename GDCAPki.java
 *
 */
public class GDCAPki {

    /**
     * Native wrapper shared by all callers. getInstance sets it first. Every operation method
     * other than Finalize reloads it with the stored device type when it is null, and fails with
     * status -18000 if the reload still yields null.
     */
    private static GdcaNative gdcaNative = null;

    // 单例对象
    private static volatile GDCAPki instance = null;

    /**
     * Device type handed to GdcaNative.getInstance. The constructor is private, so the only
     * instance comes from getInstance, which overwrites this 9 with the "deviceType" preference
     * first. Every lazy reload in the instance methods therefore uses the preference value, which
     * defaults to 0.
     */
    private static int g_int_devType = 9;

    /**
     * 错误状态码
     */
    private static int CurStatus = 0;

    /**
     * Native failures and caught exceptions are logged here at error level. The numeric code goes
     * separately into the shared status field.
     */
    private Log log = LogFactory.getLog(GDCAPki.class);

    /**
     * 构造函数
     */
    private GDCAPki() {

    }

    /**
     * 单例模式化
     *
     * @return 唯一实例
     */
    public static GDCAPki getInstance() {

    	// Clears the status on every call, even when the instance already exists. This write
    	// happens outside the lock and outside SetCurStatus.
    	CurStatus = 0;
        // Double-checked locking: the outer test skips the lock once the object exists, and the
        // inner test stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (GDCAPki.class){
                if (instance == null) {
                    // The device type and the native wrapper are both set up before the instance
                    // is published. Any caller that obtains the object therefore finds both
                    // already in place.
                    g_int_devType = GDCAServiceUtil.getGlobePreferencesInt("deviceType", 0);
                    gdcaNative = GdcaNative.getInstance(g_int_devType);
                    // This volatile write comes last, so a thread that reads a non-null instance
                    // also sees the device type and wrapper assigned just above.
                    instance = new GDCAPki();
                }
            }
        }
        return instance;
    }
  
    @Override
    protected void finalize() throws Throwable {
    	
    	// When the object is collected, the native library is released through GDCA_Finalize, but
    	// only if a wrapper was ever loaded. The superclass finalizer runs in both cases.
    	if (gdcaNative != null){
    		GdcaNative.GDCA_Finalize();
    	}
    	super.finalize();
    }

	public synchronized int GetCurStatus() {
        // Returns the code left by the latest call from any caller: 0 for success, a native return
        // code, or one of this class's negative codes such as -18000. The field is static and
        // every method overwrites it, so read it immediately after the call it should explain.
        return CurStatus;
	}
	
	private synchronized void SetCurStatus(int status) {
        // Synchronized on the single instance, so writes here and reads through GetCurStatus share
        // one lock. getInstance is the one place that writes the field without it.
        CurStatus = status;
	}
    /**
     * 检测设备是否存在
     */
    
    public int CheckDevice() {
    	
        // Starts at -1, so -1 is returned when the wrapper cannot be loaded (status -18000) and
        // also when the native call throws (status -18016). Otherwise the native code is returned,
        // 0 meaning the device check passed.
        int rtn = -1;
        SetCurStatus(0);
        
		// Lazy reload used throughout the class: a null wrapper is fetched again with the stored
		// device type before any native call is tried.
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return rtn;
			}
		}
		try{
			rtn = (int) gdcaNative.GDCA_CheckDevice();
			// A nonzero native code is both returned and stored as the status, so callers can use
			// either one.
			if (rtn != 0)
			{
		        SetCurStatus(rtn);
				log.error("GDCA_CheckDevice error " + rtn);
			}
		}catch(Exception err){
	        SetCurStatus(-18016);
			log.error("CheckDevice Exception error" + err.getMessage());
		}
		return rtn;
    }

    /**
     * 释放底层库，未加载时返回0
     */
    
    public int Finalize() {
    	
        // Unlike the other methods, this one never loads the wrapper: with none loaded it returns
        // 0 at once. Otherwise it returns the code from GdcaNative.Finalize, or -1 with status
        // -18016 if that call throws. gdcaNative keeps its value afterwards, so later methods do
        // not reload it.
        int rtn = -1;
        SetCurStatus(0);
        
		if (gdcaNative != null){
			try{
				rtn = (int) GdcaNative.Finalize();
				if (rtn != 0)
				{
			        SetCurStatus(rtn);
					log.error("GDCA_Finalize error " + rtn);
				}
			}catch(Exception err){
		        SetCurStatus(-18016);
				log.error("GDCA_Finalize Exception error" + err.getMessage());
			}
			return rtn;
		}
		return 0;
    }

    /**
     * 读标签数据
     * @param labelName
     * @param type
     * @return
     */
    public byte[] ReadLabel(String labelName, int type) {
    	// Reads a named label into a 4096-byte buffer. On success the data is trimmed to the
    	// length the native call reports, so a reported 300 yields a 300-byte array. Returns null
    	// for a missing wrapper (-18000), an empty name or an exception (both -18018), and a
    	// nonzero native code.
    	byte[] bufData = null;
        byte[] outData = new byte[4096];
        // Unlike most calls here, the length slot starts at the buffer capacity of 4096 rather
        // than at 0.
        long[] outDataLen = new long[]{4096};
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
		// An empty label name is rejected before any native call, and null is returned with status
		// -18018.
		if (labelName == null || labelName.length() <= 0) {
	        SetCurStatus(-18018);
			log.error("\u6807\u7b7e\u540d\u4e3a\u7a7a");
			return null;
		}
        try {
	   		// The name is sent as default-charset bytes together with that byte count. For
	   		// non-ASCII names the count can be larger than labelName.length().
	   		int rtn = (int) gdcaNative.GDCA_ReadLabel(labelName.getBytes(), labelName.getBytes().length, type, outData, outDataLen);
	   		if (rtn != 0) {
				log.error("GDCA_ReadLabel error " + rtn);
		        SetCurStatus(rtn);
	   		} else if (rtn == 0) {
		        SetCurStatus(rtn);
	   			// Only the first outDataLen[0] bytes are copied. A copy that overruns the
	   			// 4096-byte buffer throws inside the try and ends as null with status -18018.
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			}
        }
        catch (Exception e) {
	        SetCurStatus(-18018);
            log.error("ReadLabel Exception error " +  e.getMessage());
        }
        return bufData;
    }
    
    /**
     * 登录
     * @param loginType
     * @param pin
     * @return
     */
    public int Login(long loginType, String pin) {
        // Returns 0 on success or the native code on failure. Returns -1 when the wrapper cannot
        // be loaded (status -18000) and -1 when the call throws (status -18001). An empty PIN
        // returns -18018 directly, and that value is also stored as the status.
        int rtn = -1;
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return rtn;
			}
		}
		// The PIN is checked with String.length(), but the native call receives its
		// default-charset byte count.
		if (pin == null || pin.length() <= 0) {
	        SetCurStatus(-18018);
			log.error("Login pin\u4e3a\u7a7a");
			return -18018;
		}
        try {
	    	 // loginType is passed through unchanged as a long. The PIN bytes and their length go
	    	 // with it.
	    	 rtn = (int) gdcaNative.GDCA_Login(loginType, pin.getBytes(), pin.getBytes().length);
			if (rtn != 0) {
				log.error("GDCA_Login error:" + rtn);
		        SetCurStatus(rtn);
			} else if (rtn == 0) {
		        SetCurStatus(rtn);
			}
        }
        catch (Exception e) {
            log.error("Login Exception error:" + e.getMessage());
	        SetCurStatus(-18001);
        }
        return rtn;
    }

    /**
     * 登出
     * @return
     */
    public int Logout() {
        // Returns 0 or the native code. Returns -1 with status -18000 when the wrapper cannot be
        // loaded, and -1 with status -18001 when the call throws.
        int rtn = -1;
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return rtn;
			}
		}
        try {
	    	 rtn = (int) gdcaNative.GDCA_Logout();
			if (rtn != 0) {
				log.error("GDCA_Logout error:" + rtn);
		        SetCurStatus(rtn);
			} else if (rtn == 0) {
		        SetCurStatus(rtn);

			}
        }
        catch (Exception e) {
            log.error("Logout Exception error:" + e.getMessage());
	        SetCurStatus(-18001);
        }
        return rtn;
    }

    /**
     * 修改pin码
     * @param loginType
     * @param oldPin
     * @param newPin
     * @return
     */
    public int ChangePin(int loginType, String oldPin, String newPin) {
        // Both PINs must be non-empty. Otherwise -18002 is returned directly and stored, and no
        // native call is made. Exceptions leave the return value at -1 with status -18002. A
        // missing wrapper returns -1 with status -18000.
        int rtn = -1;
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return rtn;
			}
		}
		if (oldPin == null || oldPin.length() <= 0) {
	        SetCurStatus(-18002);
			return -18002;
		}

		if (newPin == null || newPin.length() <= 0) {
	        SetCurStatus(-18002);
			return -18002;
		}

        try {
	    	// The old and new PINs are each sent as default-charset bytes with their own byte
	    	// counts.
	    	rtn = (int) gdcaNative.GDCA_ChangePin(loginType, oldPin.getBytes(), oldPin.getBytes().length, newPin.getBytes(), newPin.getBytes().length);
			if (rtn != 0) {
				log.error("GDCA_ChangePin error:" + rtn);
		        SetCurStatus(rtn);
			} else if (rtn == 0) {
		        SetCurStatus(rtn);

			}
        }
        catch (Exception e) {
	        SetCurStatus(-18002);
            log.error("ChangePin Exception error" + e.getMessage());
        }
        return rtn;
    }

    /**
     * BASE64编码
     * @param inData
     * @return
     */
    public byte[] Base64Encode(byte[] inData) {
    	// One-shot encode: returns the encoded bytes trimmed to the reported length. Returns null
    	// for a missing wrapper (-18000), empty input (-18002), a nonzero native code, and an
    	// exception (-18018).
    	byte[] bufData = null;
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
        
		// Null and zero-length input are treated alike and rejected before the output buffer is
		// sized.
		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18002);
			log.error("Base64Encode inData \u4e3a\u7a7a");
			return null;
		}
		
		// The buffer is twice the input plus one group because Base64 grows data by 4/3 and pads
		// the last group. For example, 100 input bytes produce 136 encoded bytes in a 204-byte
		// buffer, and 1 byte encodes to 4 bytes in a 6-byte buffer.
		byte[] outData = new byte[inData.length * 2 + 4];
        try {
	   		int rtn = (int) gdcaNative.GDCA_Base64Encode(inData, inData.length, outData, outDataLen);
	   		// On success the status is set to 0 and the output is copied into an array exactly
	   		// outDataLen[0] long. The status was already 0 from the start of the method.
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_Base64Encode error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch (Exception e) {
	        SetCurStatus(-18018);
            log.error("Base64Encode Exception error " +  e.getMessage());
        }
        return bufData;
    }
    
    /**
     * BASE64解码
     * @param inData
     * @return
     */
    public byte[] Base64Decode(byte[] inData) {
    	
        // One-shot decode. The certificate and app-info methods also call it to turn Base64 text
        // into DER, so it overwrites their status with its own result before they continue.
        // Returns null for a missing wrapper (-18000), empty input (-18003), a nonzero native
        // code, and an exception (-18003).
        byte[] bufData = null;
    	
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
        
		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18003);
			log.error("Base64Decode inData \u4e3a\u7a7a");
			return null;
		}
		
        // Decoding never grows data, so a buffer as long as the input is enough. For example, 8
        // Base64 characters decode to at most 6 bytes in an 8-byte buffer.
        byte[] outData = new byte[inData.length];
        
        try {
	   		int rtn = (int) gdcaNative.GDCA_Base64Decode(inData, inData.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++) 
	   			{
	   				bufData[i] = outData[i];
	   			}
	   		} else if (rtn != 0) {
				log.error("GDCA_Base64Decode error " + rtn);
		        SetCurStatus(rtn);
	   		}
        }
        catch (Exception e) {
	        SetCurStatus(-18003);
            log.error("Base64Decode Exception error " +  e.getMessage());
        }
        return bufData;
    }

    /**
     * 创建BASE64句柄
     * @return
     */
    public long CreateBase64Obj() {
    	// Creates a streaming Base64 handle for use with the Update, Final and Destroy methods.
    	// Returns the handle from the native out-slot, or -1 on any failure: a missing wrapper
    	// (-18000), a nonzero native code, or an exception (-18054).
    	long base64Obj = -1;
        int rtn = -1;
        long[] base64ObjTemp = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return rtn;
			}
		}

        try {
	   		 rtn =  (int) gdcaNative.GDCA_CreateBase64Obj(base64ObjTemp);
	   		if (rtn != 0) {
				log.error("GDCA_CreateBase64Obj error " + rtn);
		        SetCurStatus(rtn);
				return base64Obj;
	   		} else if (rtn == 0) {
		        SetCurStatus(rtn);
	   		}

        } catch (Exception e) {
	        SetCurStatus(-18054);
            log.error("CreateBase64Obj Exception error" + e.getMessage());
	   		return base64Obj;
        }
        // The handle is read from the slot only after the native call returned 0. Every failure
        // path has already returned -1.
        base64Obj = base64ObjTemp[0];
        return  base64Obj;
    }
    
    /**
     * 销毁BASE64句柄
     * @param base64Obj
     * @return
     */
    public boolean DestroyBase64Obj(long base64Obj)
    {
		// Returns true only when the native destroy returns 0. Handles of 0 or below, including
		// the -1 that CreateBase64Obj returns on failure, are rejected with status -18054 before
		// the native call.
		boolean status = false;
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return status;
			}
		}

        if (base64Obj <= 0) {
	        SetCurStatus(-18054);
			log.error("DestroyBase64Obj base64Obj \u4e3a\u7a7a");
			return status;
		}

        try {
	   		 int rtn = (int) gdcaNative.GDCA_DestroyBase64Obj(base64Obj);
	   		if (rtn != 0) {
				status = false;
				log.error("GDCA_DestroyBase64Obj error " + rtn);
		        SetCurStatus(rtn);
	   		} else if (rtn == 0){
		        SetCurStatus(rtn);
				status = true;
	   		}

        } catch (Exception e) {
	        SetCurStatus(-18054);
            log.error("DestroyBase64Obj Exception error" + e.getMessage());
        }
		return status;
    }
    
    /**
     * BASE64编码更新
     * @param base64Obj
     * @param inData
     * @return
     */
    public byte[] Base64EncodeUpdate(long base64Obj, byte[] inData)
    {

        // Feeds one chunk to a handle from CreateBase64Obj and returns the encoded bytes produced
        // for that chunk. Returns null for a handle of 0 or below (-18054), empty input (-18011),
        // a nonzero native code, or an exception (-18011).
        byte[] bufData = null;
    	
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
        
        // The handle check runs before the data check, so a bad handle paired with empty data
        // reports -18054.
        if (base64Obj <= 0) {
	        SetCurStatus(-18054);
			log.error("Base64EncodeUpdate base64Obj \u4e3a\u7a7a");
			return null;
		}
        
		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18011);
			log.error("Base64EncodeUpdate inData \u4e3a\u7a7a");
			return null;
		}
		
		// The same sizing applies as in Base64Encode; the extra group also holds the up to 2 bytes
		// left over from earlier updates. Each update returns only the encoded text produced for
		// this chunk.
		byte[] outData = new byte[inData.length * 2 + 4];
        try {
	   		int rtn = (int) gdcaNative.GDCA_Base64EncodeUpdate(base64Obj, inData, inData.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_Base64EncodeUpdate error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch (Exception e) {
	        SetCurStatus(-18011);
            log.error("Base64EncodeUpdate Exception error " +  e.getMessage());
        }
        return bufData;

    }

    /**
     * BASE64编码结束
     * @param base64Obj
     * @return
     */
    public byte[] Base64EncodeFinal(long base64Obj)
    {

        // Returns the encoded bytes still held by the handle, read through a fixed 1024-byte
        // buffer and trimmed. A handle of 0 or below gives -18054. A native failure leaves its own
        // code, and an exception leaves -18011.
        byte[] bufData = null;
        byte[] outData = new byte[1024];
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
        
        if (base64Obj <= 0) {
	        SetCurStatus(-18054);
			log.error("Base64EncodeFinal base64Obj \u4e3a\u7a7a");
			return null;
		}

        try {
	   		int rtn = (int) gdcaNative.GDCA_Base64EncodeFinal(base64Obj, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_Base64EncodeFinal error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch (Exception e) {
	        SetCurStatus(-18011);
            log.error("Base64EncodeFinal Exception error " +  e.getMessage());
        }
        return bufData;
    }

    /**
     * BASE64解码更新
     * @param base64Obj
     * @param inData
     * @return
     */
    public byte[] Base64DecodeUpdate(long base64Obj, byte[] inData)
    {

        // Decoding counterpart of Base64EncodeUpdate, with the same checks and codes. It returns
        // the bytes decoded for this chunk, trimmed to the reported length.
        byte[] bufData = null;
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
        
        if (base64Obj <= 0) {
	        SetCurStatus(-18054);
			log.error("Base64DecodeUpdate base64Obj \u4e3a\u7a7a");
			return null;
		}
        
		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18011);
			log.error("Base64DecodeUpdate inData \u4e3a\u7a7a");
			return null;
		}
		
		// Twice the input length plus one group is a generous bound here: decoding never grows the
		// data, but up to 3 characters left over from earlier updates can complete a group of 3 bytes.
		byte[] outData = new byte[inData.length * 2 + 3];
        try {
	   		int rtn = (int) gdcaNative.GDCA_Base64DecodeUpdate(base64Obj, inData, inData.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_Base64DecodeUpdate error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch (Exception e) {
	        SetCurStatus(-18011);
            log.error("Base64DecodeUpdate Exception error " +  e.getMessage());
        }
        return bufData;
    }

    /**
     * BASE64解码结束
     * @param base64Obj
     * @return
     */
    public byte[] Base64DecodeFinal(long base64Obj)
    {

        // Returns the remaining decoded bytes for the handle through a 1024-byte buffer. The codes
        // match Base64EncodeFinal: -18054 for a bad handle and -18011 for an exception.
        byte[] bufData = null;
        byte[] outData = new byte[1024];
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
        
        if (base64Obj <= 0) {
	        SetCurStatus(-18054);
			log.error("Base64DecodeFinal base64Obj \u4e3a\u7a7a");
			return null;
		}

        try {
	   		int rtn = (int) gdcaNative.GDCA_Base64DecodeFinal(base64Obj, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_Base64DecodeFinal error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch (Exception e) {
	        SetCurStatus(-18011);
            log.error("Base64DecodeFinal Exception error " +  e.getMessage());
        }
        return bufData;
    }
    
    /**
     * 产生随机数
     * @param len 指定随机数长度
     * @return
     */
    public byte[] GenRandom(int len) {
    	
        // Returns len random bytes from the native side. Returns null for a missing wrapper
        // (-18000), a len of 0 or below (-18004), a nonzero native code, or an exception (-18004).
        byte[] bufData = null;
        SetCurStatus(0);
        
      	if (gdcaNative == null){
    		gdcaNative = GdcaNative.getInstance(g_int_devType);
    		if (gdcaNative == null){
    			SetCurStatus(-18000);
    			return null;
    		}
      	}
        
      	// A len of zero or a negative len is rejected before allocation, which also keeps new
      	// byte[len] from throwing on a negative size.
      	if (len <= 0) {
	        SetCurStatus(-18004);
    		log.error("GenRandom \u5165\u53c2Len\u5e94\u5927\u4e8e\u96f6");
    		return null;
    	}
    	
        byte[] outData = new byte[len];
        try {
	 		 int rtn= (int) gdcaNative.GDCA_GenRandom(len, outData);
		   		if (rtn != 0) {
					log.error("GDCA_GenRandom error " + rtn);
			        SetCurStatus(rtn);
		   		} else if (rtn == 0) {
			        SetCurStatus(rtn);
		   			// The buffer already has exactly the requested length, so it is returned
		   			// without a trimming copy. For example, len 16 returns the same 16-byte array
		   			// the native call filled.
		   			bufData = outData;
		   		}
        } catch (Exception e) {
	        SetCurStatus(-18004);
            log.error("GenRandom Exception error:" + e.getMessage());
        }
		return bufData;
    }

    /**
     * 创建摘要计算句柄
     * @param algorithmType
     * @return
     */
    public long CreateHashObj(int algorithmType) {
    	// Creates a hash handle for the algorithm id, which is passed through unchanged. Returns
    	// the handle, or -1 on any failure: a missing wrapper (-18000), a nonzero native code, or
    	// an exception (-18054).
    	long hashObj = -1;
        int rtn = -1;

        long[] hashObjTemp = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return rtn;
			}
		}

        try {
	   		 rtn = (int) gdcaNative.GDCA_CreateHashObj(hashObjTemp, algorithmType);
	   		if (rtn != 0) {
				log.error("GDCA_CreateHashObj error " + rtn);
		        SetCurStatus(rtn);
				return hashObj;
	   		} else if (rtn == 0) {
		        SetCurStatus(rtn);
	   		}

        } catch (Exception e) {
	        SetCurStatus(-18054);
            log.error("CreateHashObj Exception error" + e.getMessage());
	   		return hashObj;
        }
        hashObj = hashObjTemp[0];
        return  hashObj;
    }
    
    /**
     * 销毁摘要计算句柄
     * @param hashObj
     */
    public boolean DestroyHashObj(long hashObj)
    {
		// Returns true only when the native destroy returns 0. Handles of 0 or below, such as the
		// -1 from a failed CreateHashObj, are refused with status -18054.
		boolean status = false;
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return status;
			}
		}

        if (hashObj <= 0) {
	        SetCurStatus(-18054);
			log.error("DestroyHashObj hashObj \u4e3a\u7a7a");
			return status;
		}

        try {
	   		 int rtn = (int) gdcaNative.GDCA_DestroyHashObj(hashObj);
	   		if (rtn != 0) {
				status = false;
				log.error("GDCA_DestroyHashObj error " + rtn);
		        SetCurStatus(rtn);
	   		} else if (rtn == 0){
		        SetCurStatus(rtn);
				status = true;
	   		}

        } catch (Exception e) {
	        SetCurStatus(-18054);
            log.error("DestroyHashObj Exception error" + e.getMessage());
        }
		return status;
    }
  
    /**
     * 摘要计算
     * @param hashObj
     * @param inData
     * @return
     */
    public byte[] Hash(long hashObj, byte[] inData)
    {
       
        // Hashes one buffer in a single call using an existing handle. The digest comes back
        // through a 1024-byte buffer trimmed to the reported length, so a 32-byte digest returns a
        // 32-byte array. Codes: -18054 for the handle, -18002 for empty data, -18018 for an
        // exception.
        byte[] bufData = null;
        byte[] outData = new byte[1024];
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
        
        if (hashObj <= 0) {
	        SetCurStatus(-18054);
			log.error("Hash hashObj \u4e3a\u7a7a");
			return null;
		}

		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18002);
			log.error("Hash inData \u4e3a\u7a7a");
			return null;
		}
        
        try{
       		int rtn = (int) gdcaNative.GDCA_Hash(hashObj, inData, inData.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_Hash error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch(Exception e)
        {
	        SetCurStatus(-18018);
            log.error("Hash Exception error " + e.getMessage());
        }
        return bufData;
    }
    
    /**
     * 摘要计算更新
     * @param hashObj
     * @param inData
     * @return
     */
    public long HashUpdate(long hashObj, byte[] inData)
    {
 
        // Adds one chunk to a hash handle. Returns 0 on success and -1 on every failure, so the
        // real reason is found only through GetCurStatus: -18000, -18054, -18002, the native code,
        // or -18018 for an exception.
        int rtn = -1;

        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return rtn;
			}
		}
        
        if (hashObj <= 0) {
	        SetCurStatus(-18054);
			log.error("HashUpdate hashObj \u4e3a\u7a7a");
			return -1;
		}

		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18002);
			log.error("HashUpdate inData \u4e3a\u7a7a");
			return -1;
		}
        
        try{
       		rtn = (int) gdcaNative.GDCA_HashUpdate(hashObj, inData, inData.length);
	   		if (rtn != 0) {
				log.error("GDCA_HashUpdate error " + rtn);
		        SetCurStatus(rtn);
				// A native failure returns -1 rather than the native code, even though that code
				// is kept as the status.
				return -1;
	   		} else if (rtn == 0){
		        SetCurStatus(rtn);
	   		}
        }
        catch(Exception e)
        {
	        SetCurStatus(-18018);
            log.error("HashUpdate Exception error " + e.getMessage());
            return -1;
        }
        return rtn;
    }
    
    /**
     * 摘要计算结束
     * @param hashObj
     * @return
     */
    public byte[] HashFinal(long hashObj)
    {
        // Finishes the hash on the handle and returns the digest through a 1024-byte buffer
        // trimmed to the reported length. Codes: -18054 for a bad handle, the native code on
        // failure, -18018 for an exception.
        byte[] bufData = null;
        byte[] outData = new byte[1024];
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
            
        if (hashObj <= 0) {
	        SetCurStatus(-18054);
			log.error("HashFinal hashObj \u4e3a\u7a7a");
			return null;
		}
        
        try{
       		int rtn = (int) gdcaNative.GDCA_HashFinal(hashObj, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_HashFinal error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch(Exception e)
        {
	        SetCurStatus(-18018);
            log.error("HashFinal Exception error " + e.getMessage());
        }
        
        return bufData;
    }
    
    /**
     * 创建对称密钥处理句柄
     * @param algorithmType
     * @param encOrDec
     * @param key
     * @param iv
     * @param cryptoMode
     * @return
     */
    public long CreateSymmKeyObj(int algorithmType, int encOrDec, byte[] key, byte[] iv, int cryptoMode)
    {

        // Builds a symmetric cipher handle from the algorithm id, the direction flag, the key, the
        // IV and the mode. Returns the handle, or -1 on any failure: a missing wrapper (-18000),
        // an empty key or IV (-18053), a nonzero native code, or an exception (-18053).
        int rtn = -1;
        long[] symmKeyObjTemp = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return rtn;
			}
		}

		if (key == null || key.length <= 0) {
	        SetCurStatus(-18053);
			log.error("CreateSymmKeyObj key or iv \u4e3a\u7a7a");
			return -1;
		}

		if (iv == null || iv.length <= 0) {
	        SetCurStatus(-18053);
			log.error("CreateSymmKeyObj key or iv \u4e3a\u7a7a");
			return -1;
		}

        try {
	   		// The key is sent with its length, but the IV array is passed without a length
	   		// argument.
	   		rtn = (int) gdcaNative.GDCA_CreateSymmKeyObj(symmKeyObjTemp, algorithmType, encOrDec, key, key.length, iv, cryptoMode);
	   		if (rtn != 0) {
				log.error("GDCA_CreateSymmKeyObj error " + rtn);
		        SetCurStatus(rtn);
				return -1;
	   		} else if (rtn == 0)
	   		{
		        SetCurStatus(rtn);
	   		}

        } catch (Exception e) {
	        SetCurStatus(-18053);
            log.error("CreateSymmKeyObj Exception error" + e.getMessage());
            return -1;
        }
        return symmKeyObjTemp[0];
    }
    
    /**
     * 销毁对称密钥处理句柄
     * @param symmKeyObj
     * @return
     */
    public boolean DestroySymmKeyObj(long symmKeyObj)
    {
		// Returns true only when the native call returns 0. Handles of 0 or below, such as the -1
		// from a failed CreateSymmKeyObj, are refused with status -18054 before the native call.
		boolean status = false;
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return status;
			}
		}
        
        if (symmKeyObj <= 0) {
	        SetCurStatus(-18054);
			log.error("DestroySymmKeyObj symmKeyObj \u4e3a\u7a7a");
			return status;
		}

        try {
	   		 int rtn = (int) gdcaNative.GDCA_DestroySymmKeyObj(symmKeyObj);
	   		if (rtn != 0) {
				log.error("GDCA_DestroySymmKeyObj error " + rtn);
		        SetCurStatus(rtn);
				status = false;
	   		} else if (rtn == 0){
		        SetCurStatus(rtn);
				status = true;
	   		}

        } catch (Exception e) {
	        SetCurStatus(-18054);
            log.error("DestroySymmKeyObj Exception error" + e.getMessage());
        }
        
		return status;
    }
  
    /**
     * 对称加密
     * @param symmKeyObj
     * @param inData
     * @return
     */
    public byte[] SymmEncrypt(long symmKeyObj, byte[] inData)
    {
        // Encrypts one buffer in a single call with a handle from CreateSymmKeyObj. Returns the
        // ciphertext trimmed to the reported length, or null with status -18051 for empty input or
        // an exception, or with the native code on failure.
        byte[] bufData = null;
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}

		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18051);
			log.error("SymmEncrypt inData \u4e3a\u7a7a");
			return null;
		}
        
		// The output buffer is the input length plus 128 bytes. For example, 100 input bytes get a
		// 228-byte buffer, and only the reported number of bytes is returned.
		byte[] outData = new byte[inData.length + 128];
        try{
	   		int rtn = (int) gdcaNative.GDCA_SymmEncrypt(symmKeyObj, inData, inData.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_SymmEncrypt error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch(Exception e)
        {
	        SetCurStatus(-18051);
            log.error("SymmEncrypt Exception error " + e.getMessage());
        }
        
        return bufData;
    }
    
    /**
     * 对称解密
     * @param symmKeyObj
     * @param inData
     * @return
     */
    public byte[] SymmDecrypt(long symmKeyObj, byte[] inData)
    {
        // Decrypts one buffer in a single call. It sizes its buffer like SymmEncrypt, input length
        // plus 128, and uses -18052 for empty input and for exceptions.
        byte[] bufData = null;
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}

		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18052);
			log.error("SymmDecrypt inData \u4e3a\u7a7a");
			return null;
		}
        
		byte[] outData = new byte[inData.length + 128];
        try{
	   		int rtn = (int) gdcaNative.GDCA_SymmDecrypt(symmKeyObj, inData, inData.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_SymmDecrypt error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch(Exception e)
        {
	        SetCurStatus(-18052);
            log.error("SymmDecrypt Exception error " + e.getMessage());
        }
        return bufData;
    }
    
    /**
     * 对称加密更新
     * @param symmKeyObj
     * @param inData
     * @return
     */
    public byte[] SymmEncryptUpdate(long symmKeyObj, byte[] inData)
    {
        // Streams one chunk through the cipher handle and returns whatever output that chunk
        // produced. Buffer sizing is the same as SymmEncrypt, and empty input or an exception
        // gives -18051.
        byte[] bufData = null;
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}

		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18051);
			log.error("SymmEncryptUpdate inData \u4e3a\u7a7a");
			return null;
		}
        
		byte[] outData = new byte[inData.length + 128];
        try{
	   		int rtn = (int) gdcaNative.GDCA_SymmEncryptUpdate(symmKeyObj, inData, inData.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_SymmEncryptUpdate error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch(Exception e)
        {
	        SetCurStatus(-18051);
            log.error("SymmEncryptUpdate Exception error " + e.getMessage());
        }
        return bufData;
    }
   
    
    /**
     * 对称加密结束
     * @param symmKeyObj
     * @return
     */
    public byte[] SymmEncryptFinal(long symmKeyObj)
    {
        // Returns the last cipher output held by the handle through a 1024-byte buffer. The handle
        // is passed straight to the native call, so a bad handle shows up as a native code, and an
        // exception gives -18051.
        byte[] bufData = null;
        byte[] outData = new byte[1024];
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
        
        try{
       		int rtn = (int) gdcaNative.GDCA_SymmEncryptFinal(symmKeyObj, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_SymmEncryptFinal error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch(Exception e)
        {
	        SetCurStatus(-18051);
            log.error("SymmEncryptFinal Exception error " + e.getMessage());
        }
        return bufData;
    }
    
    /**
     * 对称解密更新
     * @param symmKeyObj
     * @param inData
     * @return
     */
    public byte[] SymmDecryptUpdate(long symmKeyObj, byte[] inData)
    {
        // Decrypting counterpart of SymmEncryptUpdate. It also uses -18051, not -18052, for empty
        // input and exceptions.
        byte[] bufData = null;
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}

		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18051);
			log.error("SymmDecryptUpdate inData \u4e3a\u7a7a");
			return null;
		}
        
		byte[] outData = new byte[inData.length + 128];
        try{
	   		int rtn = (int) gdcaNative.GDCA_SymmDecryptUpdate(symmKeyObj, inData, inData.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_SymmDecryptUpdate error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch(Exception e)
        {
	        SetCurStatus(-18051);
            log.error("SymmDecryptUpdate Exception error " + e.getMessage());
        }
        return bufData;
    }
    
    
    /**
     * 对称解密结束
     * @param symmKeyObj
     * @return
     */
    public byte[] SymmDecryptFinal(long symmKeyObj)
    {
        // Returns the final decrypted bytes through a 1024-byte buffer. The native code is kept on
        // failure, and an exception gives -18051.
        byte[] bufData = null;
        byte[] outData = new byte[1024];
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
        
        try{
	   		int rtn = (int) gdcaNative.GDCA_SymmDecryptFinal(symmKeyObj, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_SymmDecryptFinal error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch(Exception e)
        {
	        SetCurStatus(-18051);
            log.error("SymmDecryptFinal Exception error " + e.getMessage());
        }
        return bufData;
    }
  
    /**
     * 数字信封封包
     * @param encCert
     * @param algorithmType
     * @param inData
     * @return
     */
    public byte[] SealPkcs7Envelope(String encCert, int algorithmType, byte[] inData){

    	// Builds a PKCS#7 envelope for the holder of encCert. The Base64 certificate text is
    	// decoded to DER first. Returns the envelope trimmed to the reported length, or null with
    	// -18020 for empty data or an exception, -18022 when decoding fails, or the native code.
    	byte[] bufData = null;
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}

		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18020);
			log.error("SealPkcs7Envelope inData \u4e3a\u7a7a");
			return null;
		}
        
		// The envelope buffer is the input plus 8192 bytes. For example, 1000 data bytes get a
		// 9192-byte buffer.
		byte[] outData = new byte[inData.length + 8192];
		
		// Base64Decode sets the status itself. If it fails, its code is replaced here with -18022.
		byte[] derEncCert = Base64Decode(encCert.getBytes());
		if (derEncCert == null){
	        SetCurStatus(-18022);
			log.error("Pkcs7Sign Base64Decode encCert error");
			return null;
		}
        try{
	   		int rtn = (int) gdcaNative.GDCA_SealPkcs7Envelope(derEncCert, derEncCert.length, algorithmType, inData, inData.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_SealPkcs7Envelope error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch(Exception e)
        {
	        SetCurStatus(-18020);
            log.error("SealPkcs7Envelope Exception error " + e.getMessage());
        }
        return bufData;

    };
    
    /**
     * Pkcs7数字信封解包
     * @param keyLabel
     * @param keyLabelType
     * @param inData
     * @return
     */
    public byte[] OpenPkcs7Envelope(String keyLabel, int keyLabelType, byte[] inData){
    	
        // Opens a PKCS#7 envelope with the key named by keyLabel and keyLabelType. The buffer is
        // as long as the envelope, and the result is trimmed. Empty data and exceptions give
        // -18021, including a null keyLabel, which throws inside the try.
        byte[] bufData = null;
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}

		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18021);
			log.error("OpenPkcs7Envelope inData \u4e3a\u7a7a");
			return null;
		}
        
		byte[] outData = new byte[inData.length];
        try{
	   		int rtn = (int) gdcaNative.GDCA_OpenPkcs7Envelope(keyLabel.getBytes(), keyLabel.getBytes().length, keyLabelType, inData, inData.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_OpenPkcs7Envelope error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch(Exception e)
        {
	        SetCurStatus(-18021);
            log.error("OpenPkcs7Envelope Exception error " + e.getMessage());
        }
        return bufData;
    };
   
    /**
     * Pkcs7签名
     * @param keyLabel
     * @param keyLabelType
     * @param signCert
     * @param inData
     * @return
     */
    public byte[] Pkcs7Sign(String keyLabel, int keyLabelType, String signCert, byte[] inData){

    	// Produces a PKCS#7 signature over inData with the key named by keyLabel and the Base64
    	// signing certificate decoded to DER. Every local failure, including empty inputs, a
    	// failed decode and an exception, sets -18022 and returns null.
    	byte[] bufData = null;
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}

		// keyLabel and signCert are checked by their default-charset byte counts, which are also
		// the lengths later sent to the native call.
		if (keyLabel == null || keyLabel.getBytes().length <= 0 || signCert == null || signCert.getBytes().length <= 0){
	        SetCurStatus(-18022);
			log.error("Pkcs7Sign keyLabel or signCert \u4e3a\u7a7a");
			return null;
		}

		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18022);
			log.error("Pkcs7Sign inData \u4e3a\u7a7a");
			return null;
		}

		// The signature buffer is the data length plus 8192 bytes, so 500 bytes of data get an
		// 8692-byte buffer.
		byte[] outData = new byte[inData.length + 8192];
		byte[] derSignCert = Base64Decode(signCert.getBytes());
		if (derSignCert == null ){
	        SetCurStatus(-18022);
			log.error("Pkcs7Sign Base64Decode signCert error");
			return null;
		}
        try{
	   		int rtn = (int) gdcaNative.GDCA_Pkcs7Sign(keyLabel.getBytes(), keyLabel.getBytes().length, keyLabelType, derSignCert, derSignCert.length, inData, inData.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_Pkcs7Sign error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch(Exception e)
        {
	        SetCurStatus(-18022);
            log.error("Pkcs7Sign Exception error " + e.getMessage());
        }
        return bufData;

    };
  
    /**
     * Pkcs7签名验签
     * @param signCert
     * @param inData
     * @return
     */
    public byte[] Pkcs7Verify(String signCert, byte[] inData){

    	// Verifies PKCS#7 data against the Base64 signing certificate after decoding it to DER.
    	// Returns the bytes the native call reports, trimmed, through a buffer as long as the
    	// input. Null means failure, and every local failure uses -18023.
    	byte[] bufData = null;
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}

		if (signCert == null || signCert.getBytes().length <= 0){
	        SetCurStatus(-18023);
			log.error("Pkcs7Verify signCert \u4e3a\u7a7a");
			return null;
		}

		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18023);
			log.error("Pkcs7Verify inData \u4e3a\u7a7a");
			return null;
		}

		byte[] outData = new byte[inData.length];
		// This decode overwrites the status. A failed decode is mapped to -18023 below.
		byte[] derSignCert = Base64Decode(signCert.getBytes());
		if (derSignCert == null ){
	        SetCurStatus(-18023);
			log.error("Pkcs7Verify Base64Decode signCert error");
			return null;
		}
		
        try{
	   		int rtn = (int) gdcaNative.GDCA_Pkcs7Verify(derSignCert, derSignCert.length, inData, inData.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_Pkcs7Verify error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch(Exception e)
        {
	        SetCurStatus(-18023);
            log.error("Pkcs7Verify Exception error " + e.getMessage());
        }
        
        return bufData;
    };
 
    
    /**
     * 读取公钥
     *
     * @param keyLabel
     * @param keyLabelType
     * @return
     */
    public byte[] GetPublicKey(String keyLabel, int keyLabelType)
    {

        // Reads the public key for the named key into a 1024-byte buffer and trims it to the
        // reported length. A nonzero native code is kept as the status. Exceptions, including a
        // null keyLabel, which throws inside the try, give -18024.
        byte[] bufData = null;
        byte[] outData = new byte[1024];
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
       
        try {
	   		int rtn = (int) gdcaNative.GDCA_GetPublicKey(keyLabel.getBytes(), keyLabel.getBytes().length, keyLabelType, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_GetPubLicKey error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch (Exception e) {
	        SetCurStatus(-18024);
            log.error("GetPubLicKey Exception error " + e.getMessage());
        }
        return bufData;

    }
  
    /**
     * 验证用户证书
     *
     * @param cert
     * @param caCert
     * @return
     */
    public boolean VerifyCert(String cert, String caCert)
    {
		// Checks a user certificate against a CA certificate. Both are Base64 text decoded to DER
		// first. Returns true only when the native check returns 0. An empty argument, a failed
		// decode or an exception gives -18010.
		boolean status = false;
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return status;
			}
		}

        if (cert == null || cert.length() <= 0 || caCert == null || caCert.length() <= 0)
        {
	        SetCurStatus(-18010);
    		log.error("VerifyCert cert or caCert \u4e3a\u7a7a");
            return status;
        }

    	// Each decode rewrites the status. If the second decode fails after the first succeeded,
    	// the status still ends as -18010.
    	byte[] derCert = Base64Decode(cert.getBytes());
		if (derCert == null ){
	        SetCurStatus(-18010);
			log.error("VerifyCert Base64Decode cert error");
			return status;
		}
	    	
    	byte[] derCaCert = Base64Decode(caCert.getBytes());
		if (derCaCert == null ){
	        SetCurStatus(-18010);
			log.error("VerifyCert Base64Decode caCert error");
			return status;
		}
        try {
	   		int rtn = (int) gdcaNative.GDCA_VerifyCert(derCert, derCert.length, derCaCert, derCaCert.length);
	   		if (rtn != 0) {
				status = false;
				log.error("GDCA_VerifyCert error "  + rtn);
		        SetCurStatus(rtn);
	   		} else if (rtn == 0){
		        SetCurStatus(rtn);
	   			status = true;
	   		}
        }
        catch (Exception e) {
	        SetCurStatus(-18010);
            log.error("VerifyCert Exception error" + e.getMessage());
        }
        return status;

    }

    /**
     * 验证应用证书
     *
     * @param cert
     * @param caCert
     * @return
     */
    public boolean VerifyCertAppInfo(String cert, String caCert)
    {
		// Runs the same flow as VerifyCert but calls the app-info variant of the native check. All
		// local failures give -18010, and true means the native call returned 0.
		boolean status = false;
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return status;
			}
		}
        
        if (cert == null || cert.length() <= 0 || caCert == null || caCert.length() <= 0)
        {
	        SetCurStatus(-18010);
    		log.error("VerifyCertAppInfo cert or caCert \u4e3a\u7a7a");
            return status;
        }
        
    	byte[] derCert = Base64Decode(cert.getBytes());
		if (derCert == null ){
	        SetCurStatus(-18010);
			log.error("VerifyCertAppInfo Base64Decode cert error");
			return status;
		}
	    	
    	byte[] derCaCert = Base64Decode(caCert.getBytes());
		if (derCaCert == null ){
	        SetCurStatus(-18010);
			log.error("VerifyCertAppInfo Base64Decode caCert error");
			return status;
		}
		
        try {
	   		int rtn = (int) gdcaNative.GDCA_VerifyCertAppInfo(derCert, derCert.length, derCaCert, derCaCert.length);
	   		if (rtn != 0) {
				status = false;
				log.error("VerifyCertAppInfo error "  + rtn);
		        SetCurStatus(rtn);
	   		} else if (rtn == 0){
		        SetCurStatus(rtn);
	   			status = true;
	   		}
        }
        catch (Exception e) {
	        SetCurStatus(-18010);
            log.error("VerifyCertAppInfo Exception error" + e.getMessage());
        }

        return status;
    }

    /**
     * 摘要计算
     *
     * @param hashAlg   摘要算法
     * @param inData  输入数据
     * @return byte[] 输出数据 摘要
     */
    public byte[] HashData(int hashAlg, byte[] inData)
    {
 
        // Hashes data in one call by algorithm id without creating a handle, returning the digest
        // through a 1024-byte buffer trimmed to the reported length. Empty data and exceptions
        // give -18013.
        byte[] bufData = null;
        byte[] outData = new byte[1024];
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        if (gdcaNative == null){
            gdcaNative = GdcaNative.getInstance(g_int_devType);
            if (gdcaNative == null){
                SetCurStatus(-18000);
                return null;
            }
        }
        
		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18013);
			log.error("HashData inData \u4e3a\u7a7a");
			return null;
		}
		
   		try {
	   		int rtn = (int) gdcaNative.GDCA_OpkiHashData(hashAlg, inData, inData.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
		        bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_OpkiHashData error " + rtn);
		        SetCurStatus(rtn);
			}
   		} 
   		catch (Exception e) {
	        SetCurStatus(-18013);
   			log.error("HashData Exception error " + e.getMessage());
   		}
        return bufData;
    }
    
    /**
     * 数字签名，可以指定算法和签名方式
     * @param keyLabel
     * @param keyLabelType
     * @param signCert
     * @param inData
     * @param algoType
     * @param signType
     * @return
     */
    public byte[] SignData(String keyLabel, int keyLabelType, String signCert, byte[] inData, int algoType, int signType) {

        // Signs data with the chosen algorithm and signature type. Unlike Pkcs7Sign, signCert is
        // sent as its raw string bytes with no Base64 decoding. Empty arguments and exceptions
        // give -18008, and the output buffer is the input plus 8192 bytes.
        byte[] bufData = null;
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
        
		if (keyLabel == null || keyLabel.getBytes().length <= 0 || signCert == null || signCert.length() <= 0) {
	        SetCurStatus(-18008);
			log.error("SignData keyLabel or signCert \u4e3a\u7a7a");
			return null;
		}

		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18008);
			log.error("SignData inData \u4e3a\u7a7a");
			return null;
		}

		byte[] outData = new byte[inData.length + 8192];
   		try {
	   		int rtn = (int) gdcaNative.GDCA_OpkiSignData(keyLabel.getBytes(), keyLabel.getBytes().length, keyLabelType, signCert.getBytes(), signCert.getBytes().length, inData, inData.length, algoType, signType, outData, outDataLen);
	   		if (rtn == 0) {
			       SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_OpkiSignData error " + rtn);
		        SetCurStatus(rtn);
			}
   		} catch (Exception e) {
	        SetCurStatus(-18008);
   			log.error("SignData Exception error " + e.getMessage());
   		}
        return bufData;
    }
    
    /**
     * 数字签名验证，可以指定算法和签名方式
     * @param signCert
     * @param inData
     * @param signedData
     * @param algoType
     * @param signType
     * @return
     */
    public boolean VerifyData(String signCert, byte[] inData, byte[] signedData, int algoType, int signType) {

        // Starts as true and turns false on a nonzero native code or an exception. A true result
        // therefore means the native verify returned 0.
        boolean status = true;
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return false;
			}
		}

		// Only the data and signature are checked here. signCert is sent undecoded as its string
		// bytes, and a null one throws inside the try, giving false and status -18009.
		if (inData == null || inData.length <= 0 || signedData == null || signedData.length <= 0) {
	        SetCurStatus(-18009);
			log.error("VerifyData inData or signedData \u4e3a\u7a7a");
			return false;
		}

		try {
	   		int rtn = (int) gdcaNative.GDCA_OpkiVerifyData(signCert.getBytes(), signCert.getBytes().length, inData, inData.length, signedData, signedData.length, algoType, signType);
	   		if (rtn != 0) {
				log.error("GDCA_OpkiVerifyData error " + rtn);
		        SetCurStatus(rtn);
	   			status = false;
			} else if (rtn == 0){
		        SetCurStatus(rtn);
	   		}
   		} 
   		catch (Exception e)
   		{
	        SetCurStatus(-18009);
   			log.error("VerifyData Exception error " + e.getMessage());
   			status = false;
   		}
        return status;
    }
    
    /**
     * 打数字信封
     * @param encCert
     * @param inData
     * @param algorithmType
     * @return
     */
    public byte[] SealEnvelope(String encCert, byte[] inData, int algorithmType) {

        // Seals data for encCert, whose string bytes are sent without Base64 decoding, unlike
        // SealPkcs7Envelope. Empty arguments and exceptions give -18006. The buffer is the input
        // plus 8192 bytes, and the result is trimmed.
        byte[] bufData = null;
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
        
		if (encCert == null || encCert.length() <= 0) {
	        SetCurStatus(-18006);
			log.error("SealEnvelope encCert \u4e3a\u7a7a");
			return null;
		}

		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18006);
			log.error("SealEnvelope inData \u4e3a\u7a7a");
			return null;
		}
		byte[] outData = new byte[inData.length + 8192];
   		try {
	   		int rtn = (int) gdcaNative.GDCA_OpkiSealEnvelope(encCert.getBytes(), encCert.getBytes().length, inData, inData.length, algorithmType, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
		        bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_OpkiSealEnvelope error " + rtn);
		        SetCurStatus(rtn);
			}
   		} catch (Exception e) {
	        SetCurStatus(-18006);
   			log.error("SealEnvelope Exception error " + e.getMessage());
   		}
        return bufData;
    }
    
    /**
     * 解数字信封
     * @param keyLabel
     * @param keyLabeltype
     * @param inData
     * @return
     */
    public byte[] OpenEnvelope(String keyLabel, int keyLabeltype, byte[] inData) {

        // Opens an envelope with the named key into a buffer as long as the envelope, then trims
        // it to the reported length. Empty arguments and exceptions give -18007.
        byte[] bufData = null;
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}

		if (keyLabel == null || keyLabel.length() <= 0) {
	        SetCurStatus(-18007);
			log.error("OpenEnvelope keyLabel \u4e3a\u7a7a");
			return null;
		}

		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18007);
			log.error("OpenEnvelope inData \u4e3a\u7a7a");
			return null;
		}
		byte[] outData = new byte[inData.length];

   		try {
	   		int rtn = (int) gdcaNative.GDCA_OpkiOpenEnvelope(keyLabel.getBytes(), keyLabel.getBytes().length, keyLabeltype, inData, inData.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_OpkiOpenEnvelope error " + rtn);
		        SetCurStatus(rtn);
			}
   		}catch (Exception e) {
	        SetCurStatus(-18007);
   			log.error("OpenEnvelope Exception error " + e.getMessage());
   		}
        return bufData;
    }
    
    /**
     * 对称加/解密
     * @param isEncryption
     * @param algoType
     * @param symmKey
     * @param inData
     * @return
     */
    public byte[] SymmCryptData(int isEncryption, int algoType, String symmKey, byte[] inData) {

        // Encrypts or decrypts in one call according to isEncryption, with the key sent as
        // default-charset string bytes. Empty key or data and exceptions give -18011. The buffer
        // is the input plus 128 bytes, so 64 bytes get 192.
        byte[] bufData = null;
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
    	if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
        
		if (symmKey == null || symmKey.length() <= 0) {
	        SetCurStatus(-18011);
			log.error("SymmCryptData symmKey \u4e3a\u7a7a");
			return null;
		}

		if (inData == null || inData.length <= 0) {
	        SetCurStatus(-18011);
			log.error("SymmCryptData inData \u4e3a\u7a7a");
			return null;
		}
		
		byte[] outData = new byte[inData.length + 128];

   		try {
	   		int rtn = (int) gdcaNative.GDCA_OpkiSymmCryptData(isEncryption, algoType, symmKey.getBytes(), symmKey.getBytes().length, inData, inData.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GDCA_OpkiSymmCryptData error " + rtn);
		        SetCurStatus(rtn);
			}
   		}catch (Exception e) {
	        SetCurStatus(-18011);
   			log.error("SymmCryptData Exception error " + e.getMessage());
   		}
        return bufData;
    }

    /**
     * 获取应用证书
     * @param appInfo
     * @return
     */
    public String GetCertFromAppInfo(String appInfo)
    {

        // Decodes the Base64 app info to DER, extracts the certificate into a 2048-byte buffer,
        // and returns it as a String built with the default charset. Empty input, a failed decode
        // and exceptions give -18010.
        byte[] bufData = null;
        byte[] outData = new byte[2048];
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}
      	
		if (appInfo == null || appInfo.length() <= 0) {
	        SetCurStatus(-18010);
			log.error("GetCertFromAppInfo appInfo \u4e3a\u7a7a");
			return null;
		}

		byte[] derAppInfo = Base64Decode(appInfo.getBytes());
		if (derAppInfo == null ){
	        SetCurStatus(-18010);
			log.error("GetCertFromAppInfo Base64Decode appInfo error");
			return null;
		}
       
        try {
	   		int rtn = (int) gdcaNative.GDCA_GetCertFromAppInfo(derAppInfo, derAppInfo.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
		        bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GetCertFromAppInfo error " + rtn);
		        SetCurStatus(rtn);
			}
        }
        catch (Exception e) {
	        SetCurStatus(-18010);
            log.error("GetCertFromAppInfo Exception error" + e.getMessage());
        }
        // A failure leaves bufData null, so null is returned instead of calling the String
        // constructor.
        return bufData == null ? null : new String(bufData);
    }

    /**
     * 获取应用信息
     * @param appInfo
     * @return
     */
    public byte[] GetInfoFromAppInfo(String appInfo) {
    	
        // Follows the same decode and extract flow as GetCertFromAppInfo with a 2048-byte buffer,
        // but returns the raw trimmed bytes instead of a String. Local failures give -18010.
        byte[] bufData = null;
        byte[] outData = new byte[2048];
        long[] outDataLen = new long[1];
        SetCurStatus(0);
        
		if (gdcaNative == null){
			gdcaNative = GdcaNative.getInstance(g_int_devType);
			if (gdcaNative == null){
				SetCurStatus(-18000);
				return null;
			}
		}

		if (appInfo == null || appInfo.length() <= 0) {
	        SetCurStatus(-18010);
			log.error("GetInfoFromAppInfo appInfo \u4e3a\u7a7a");
			return null;
		}
 
		byte[] derAppInfo = Base64Decode(appInfo.getBytes());
		if (derAppInfo == null ) {
	        SetCurStatus(-18010);
			log.error("GetInfoFromAppInfo Base64Decode appInfo error");
			return null;
		}

        try {
	   		int rtn = (int) gdcaNative.GDCA_GetInfoFromAppInfo(derAppInfo, derAppInfo.length, outData, outDataLen);
	   		if (rtn == 0) {
		        SetCurStatus(rtn);
	   			bufData = new byte[(int)outDataLen[0]];
	   			for (int i = 0; i < outDataLen[0]; i++)
	   			{
	   				bufData[i] = outData[i];
	   			}
			} else if (rtn != 0) {
				log.error("GetInfoFromAppInfo error " + rtn);
		        SetCurStatus(rtn);
			}
           
        }
        catch (Exception e) {
	        SetCurStatus(-18010);
            log.error("GetInfoFromAppInfo Exception error" + e.getMessage());
        }

        return bufData;
    }

    /**
     * Has an empty body, so running the class as a program does nothing.
     */
    public static void main(String[] args)
    {
    }

}
