package com.cysanix.smarttouch.sem.tools.common;

/**
 * SE 정보 접근과 관련하여 Exception code를 지원하기 위한 exeption 클래스 <br>
 */
public class STIllegarMultiUiccException extends Exception {

    private static final long serialVersionUID = -5386690308937765255L;
    
    String code = null;
    /**
     * -1 means no sub code was given; the string-code and sub-code constructors each leave the
     * other field at its default (null or -1).
     */
    int resultSubCode = -1;

    /**
     * Default constructor
     */
    public STIllegarMultiUiccException() {
    }

    /**
     * Construct with message
     * 
     * @param message
     */
    public STIllegarMultiUiccException(String message) {
        super(message);
    }

    /**
     * Construct with code & message
     * 
     * @param code
     * @param message
     */
    public STIllegarMultiUiccException(String code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Construct with sub code & message
     * 
     * @param resultSubCode
     * @param message
     */
    public STIllegarMultiUiccException(int resultSubCode, String message) {
        // The string code stays null here, so a caller checking getCode() will not see this sub
        // code.
        super(message);
        this.resultSubCode = resultSubCode;
    }

    public String getCode() {
        return code;
    }

    public int getResultSubCode() {
        return resultSubCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setResultSubCode(int resultSubCode) {
        this.resultSubCode = resultSubCode;
    }
}
