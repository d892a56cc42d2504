/*
 * Request failure carrying an ErrorType category.
 */
package com.mitevia.requestmanger.error;

public class RequestException extends Exception {
	
	public enum ErrorType { 
		CANCEL, TIMEOUT, SERVER, JSON, IO, FILE_NOT_FOUND, UPLOAD,MANUAL, ERROR
	}

	public ErrorType type;	
	public String responsMessage;
	public int status;
	
	/**
	 * This constructor stores the int as status and sets type to MANUAL. The ErrorType constructor
	 * leaves status 0 and responsMessage null.
	 */
	public RequestException(int type, String message){
		super(message);
		
		this.status = type;
		this.type = ErrorType.MANUAL;
		this.responsMessage = message;
	}
	
	public RequestException(ErrorType type, String message){
		super(message);
		
		this.type = type;
	}
}
