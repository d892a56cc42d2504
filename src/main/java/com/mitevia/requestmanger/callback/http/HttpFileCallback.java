/*
 * HTTP callback whose result is the file path, which bindData returns unchanged.
 */
package com.mitevia.requestmanger.callback.http;

import com.mitevia.requestmanger.error.RequestException;

public abstract class HttpFileCallback  extends HttpAbstractCallback<String>{
	
	@Override
	protected String bindData(String filePath) throws RequestException {
		return filePath;
	}
}
