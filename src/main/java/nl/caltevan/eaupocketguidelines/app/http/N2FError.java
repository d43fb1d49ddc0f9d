/*
 * Turns an HTTP status code into a coarse error category and keeps both. The constructor sets the
 * category first and then stores the raw code. 401, 404 and 408 each get their own type, and every
 * other code, including 200 or 500, falls into N2FErrorOther. getValue gives the fixed number 0 to
 * 3 declared beside each enum constant.
 */
package nl.caltevan.eaupocketguidelines.app.http;

public class N2FError {
    
    public enum N2FErrorType {
    	N2FErrorUnauthorized (0),
    	N2FErrorRecordNotFound (1),
    	N2FErrorOther (2),
    	N2FErrorTimeOut (3);
    	
    	final int errorType;
    	
    	N2FErrorType(int type) {
			this.errorType = type;
		}
    	public int getValue() {
    		return errorType;
    	}
    }

    public N2FErrorType errorType;
    public int statusCode;
    
    public N2FError(int statuscode){
    	setStatusCode(statuscode);
    }
    
    private void setStatusCode(int statuscode) {
    	this.setN2FErrorTypeWithStatusCode(statuscode);
    	statusCode = statuscode;
    }
    
    /**
     * Example: 404 gives N2FErrorRecordNotFound, whose getValue is 1, while 403 hits the default
     * and gives N2FErrorOther.
     */
    private void setN2FErrorTypeWithStatusCode(int statusCode) {
        switch (statusCode) {
            case 404:
                errorType = N2FErrorType.N2FErrorRecordNotFound;
                break;
            case 401:
                errorType = N2FErrorType.N2FErrorUnauthorized;
                break;
            case 408:
            	errorType = N2FErrorType.N2FErrorTimeOut;
            	break;
            default:
                errorType = N2FErrorType.N2FErrorOther;
                break;
        }
    }
}
