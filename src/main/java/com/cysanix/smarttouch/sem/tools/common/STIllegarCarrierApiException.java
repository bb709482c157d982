package com.cysanix.smarttouch.sem.tools.common;

/**
 * SE 정보 접근과 관련하여 Exception code를 지원하기 위한 exeption 클래스 <br>
 */
public class STIllegarCarrierApiException extends Exception {

	private static final long serialVersionUID = -5386690308937765255L;
    /**
     * Stays null when built with the default or message-only constructor, so getCode() can return
     * null until setCode is called.
     */
    String code = null;
	
    /**
     * Default constructor
     */
    public STIllegarCarrierApiException(){}
    
    /**
     * Construct with message
     * @param message
     */
	public STIllegarCarrierApiException(String message)
	{
		super(message);
	}
	
	/**
	 * Construct with code & message
	 * @param code
	 * @param message
	 */
	public STIllegarCarrierApiException(String code, String message)
	{
		super(message);
		this.code = code;
	}
	
	public String getCode(){
		return code;
	}
	
	public void setCode(String code){
		this.code = code;
	}
}
