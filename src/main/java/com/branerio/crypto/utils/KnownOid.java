/*
 * Maps a few certificate extension OIDs and extended-key-usage OIDs to Chinese display names.
 * checkIsKnown resolves extension OIDs through two index-aligned arrays. getExtendUses reads a
 * certificate's extended key usages and turns each one into a name through a private if-chain over
 * the usage constants. CertificateCoder also uses TRUSTID to look up the trust service number.
 */
package com.branerio.crypto.utils;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

/**
 * 对证书扩展项OID及用途OID分析
 *
 */
public class KnownOid {
	/*****************************************************************
	 * 主题密钥标识符
     *****************************************************************/
    public static final String OID_2_5_29_14="2.5.29.14";
    public static final String OID_2_5_29_14_NAME="主题密钥标识符";
    /*****************************************************************
	 * 颁发机构密钥标识符
     *****************************************************************/
    public static final String OID_2_5_29_35="2.5.29.35";
    public static final String OID_2_5_29_35_NAME="颁发机构密钥标识符";
    
    /*****************************************************************
	 * 增强型密钥用法
     *****************************************************************/
    public static final String OID_2_5_29_37="2.5.29.37";
    public static final String OID_2_5_29_37_NAME="增强型密钥用法";
    
	/*****************************************************************
	 * 信任服务号
     *****************************************************************/                 
	public static final String TRUSTID="1.2.86.21.1.3";
	public static final String TRUSTID_NAME="信任服务号";
    
    //根据对照制作字符串数组
    public static final String[] OIDS= {
	    OID_2_5_29_35,
    	OID_2_5_29_14,
	    OID_2_5_29_37,
	    TRUSTID
    };
    /**
     * Parallel to OIDS: index i names OIDS[i], so both arrays must be edited together and stay in
     * the same order.
     */
    public static final String[] OIDNAMES={
    	
    	OID_2_5_29_35_NAME,	    
    	OID_2_5_29_14_NAME,	    
    	OID_2_5_29_37_NAME,	    
    	TRUSTID_NAME
    };
    
    
    
    
    /**
     * 检查OID是否为已知的那几个
     * 
     * @param oid
     */
    public static String checkIsKnown(String oid) {
    	// Linear scan with exact string match. An unknown OID returns null, and a null oid throws
    	// NullPointerException.
    	for (int i=0;i<OIDS.length;i++) {
            if (oid.equals(OIDS[i])) {
                return OIDNAMES[i];
            }
        }        
        return null;
    }
	   public static final String getOidName(String oid) {
	        
	        return null;
	    }
	
	public static final String USE_1_3_6_1_5_5_7_3_1="1.3.6.1.5.5.7.3.1";
	public static final String USE_1_3_6_1_5_5_7_3_1_NAME="服务器验证";
	public static final String USE_1_3_6_1_5_5_7_3_2="1.3.6.1.5.5.7.3.2";
	public static final String USE_1_3_6_1_5_5_7_3_2_NAME="客户端验证";
	public static final String USE_1_3_6_1_5_5_7_3_3="1.3.6.1.5.5.7.3.3";
	public static final String USE_1_3_6_1_5_5_7_3_3_NAME="代码签名";
	public static final String USE_1_3_6_1_5_5_7_3_4="1.3.6.1.5.5.7.3.4";
	public static final String USE_1_3_6_1_5_5_7_3_4_NAME="安全邮件";
	public static final String USE_1_3_6_1_5_5_7_3_8="1.3.6.1.5.5.7.3.8";
	public static final String USE_1_3_6_1_5_5_7_3_8_NAME="时戳";
	public static final String USE_UKNOW_NAME="未知用法";
	
	
												  
	
	/**
	 * Returns one usage name per line, each followed by "\n", in certificate order. A certificate
	 * without the extension, or whose extension fails to parse (that exception is swallowed),
	 * gives "".
	 */
	public static String getExtendUses(X509Certificate x509Cert){
		StringBuffer sb=new StringBuffer();
		List<String> list = null;
		try {
			 list = x509Cert.getExtendedKeyUsage();
		} catch (CertificateParsingException e) {
		}
		if(null != list){
			Iterator<String> li = list.iterator();
			while(li.hasNext()){
				sb.append(getUse(li.next()));
				sb.append("\n");
			}
		}
		
		return sb.toString();
	}
	/**
	 * Exact match only. Any OID outside the five listed, including one with extra spaces, maps to
	 * the unknown-usage name.
	 */
	private static String getUse(String oid){
		if(oid.equals(USE_1_3_6_1_5_5_7_3_1)){
			return USE_1_3_6_1_5_5_7_3_1_NAME;
		}else if(oid.equals(USE_1_3_6_1_5_5_7_3_2)){
			return USE_1_3_6_1_5_5_7_3_2_NAME;
		}else if(oid.equals(USE_1_3_6_1_5_5_7_3_3)){
			return USE_1_3_6_1_5_5_7_3_3_NAME;
		}else if(oid.equals(USE_1_3_6_1_5_5_7_3_4)){
			return USE_1_3_6_1_5_5_7_3_4_NAME;
		}else if(oid.equals(USE_1_3_6_1_5_5_7_3_8)){
			return USE_1_3_6_1_5_5_7_3_8_NAME;
		}else{
			return USE_UKNOW_NAME;
		}
		
	}
}
