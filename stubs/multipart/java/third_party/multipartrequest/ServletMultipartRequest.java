/*
 * A stand-in for the outside library third_party.multipartrequest (no registry serves it),
 * written from its callers upload/UploadServlet and solbevio/UploadICCServlet: only the members
 * they call. The parsing is handed on to commons-fileupload.
 */
package third_party.multipartrequest;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.servlet.ServletRequestContext;

/** MultipartRequest read from a servlet request */
public class ServletMultipartRequest extends MultipartRequest
{
	/**
	 * @param saveDirectory where the file parts are stored as temp files
	 * @param maxReadBytes the largest file to store
	 * @param maxBytesExceededMode IGNORE_FILES_IF_MAX_BYES_EXCEEDED drops larger files, any other aborts
	 * @param encoding null takes the request's, else UTF-8
	 * @throws IllegalArgumentException if the request is not multipart/form-data
	 * @throws IOException if saveDirectory is no writable directory or reading fails
	 */
	public ServletMultipartRequest(HttpServletRequest request, String saveDirectory, int maxReadBytes,
	                               int maxBytesExceededMode, String encoding)
	throws IOException {
		super(new ServletRequestContext(request), request.getQueryString(), saveDirectory,
		      maxReadBytes, maxBytesExceededMode, encoding);
	}
}
