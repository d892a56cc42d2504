package com.mitevia.requestmanger.listener;

import com.mitevia.requestmanger.error.RequestException;

/**
 * Sees every failed request first; returning true means it handled the error.
 */
public interface OnGlobalExceptionListener {
	boolean handlerException(RequestException exception);
}
