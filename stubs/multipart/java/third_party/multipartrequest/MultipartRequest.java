/*
 * A stand-in for the outside library third_party.multipartrequest (no registry serves it),
 * written from its callers upload/UploadServlet and solbevio/UploadICCServlet: only the members
 * they call. The parsing is handed on to commons-fileupload.
 */
package third_party.multipartrequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.util.Streams;

/**
 * Parses a multipart/form-data body: form fields are kept as strings, each file part is stored
 * as a temp file inside the given directory.
 */
public abstract class MultipartRequest
{
	/** a file larger than maxReadBytes is dropped and the parse goes on; any other mode aborts with IOException */
	public static final int IGNORE_FILES_IF_MAX_BYES_EXCEEDED = 101;

	private String encoding;
	private String queryString;
	private Hashtable formParameters = new Hashtable();
	private Vector fileNames = new Vector();
	private Hashtable rawFilenames = new Hashtable();
	private Hashtable contentTypes = new Hashtable();
	private Hashtable files = new Hashtable();
	private Hashtable fileSizes = new Hashtable();

	/**
	 * @param encoding of the form fields, the part headers and the query string; null takes the
	 *        request's, else UTF-8
	 */
	protected MultipartRequest(RequestContext context, String queryString, String saveDirectory,
	                           int maxReadBytes, int maxBytesExceededMode, String encoding)
	throws IOException {
		if (encoding == null)
			encoding = context.getCharacterEncoding();
		if (encoding == null)
			encoding = "UTF-8";
		if (!Charset.isSupported(encoding))
			throw new UnsupportedEncodingException(encoding);
		this.encoding = encoding;
		this.queryString = queryString;

		File dir = new File(saveDirectory);
		if (!dir.isDirectory() || !dir.canWrite())
			throw new IOException("directory " + saveDirectory + " is invalid or cannot be written to");
		if (!FileUploadBase.isMultipartContent(context))
			throw new IllegalArgumentException("not a multipart/form-data request");

		FileUpload upload = new FileUpload();
		upload.setHeaderEncoding(encoding);
		try {
			FileItemIterator it = upload.getItemIterator(context);
			while (it.hasNext()) {
				FileItemStream item = it.next();
				String name = item.getFieldName();
				InputStream in = item.openStream();
				try {
					if (item.isFormField())
						formParameters.put(name, Streams.asString(in, encoding));
					else
						readFile(name, item, in, dir, maxReadBytes, maxBytesExceededMode);
				} finally {
					in.close();
				}
			}
		} catch (FileUploadException e) {
			throw new IOException(e);
		}
	}

	/** an empty file name means no file was chosen: the part is listed without a raw filename */
	private void readFile(String name, FileItemStream item, InputStream in, File dir,
	                      int maxReadBytes, int maxBytesExceededMode)
	throws IOException {
		if (!fileNames.contains(name))
			fileNames.add(name);
		String rawFilename = item.getName();
		if (rawFilename == null || rawFilename.equals("")) {
			in.transferTo(OutputStream.nullOutputStream());
			return;
		}
		rawFilenames.put(name, rawFilename);
		if (item.getContentType() != null)
			contentTypes.put(name, item.getContentType());

		File file = File.createTempFile("upload", ".tmp", dir);
		long size = 0;
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				size += n;
				if (size > maxReadBytes) {
					if (maxBytesExceededMode != IGNORE_FILES_IF_MAX_BYES_EXCEEDED)
						throw new IOException(rawFilename + " exceeds " + maxReadBytes + " bytes");
					size += in.transferTo(OutputStream.nullOutputStream());
					break;
				}
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			if (size > maxReadBytes)
				file.delete();
		}
		fileSizes.put(name, Long.valueOf(size));
		if (size <= maxReadBytes)
			files.put(name, file);
	}

	public String getEncoding() {
		return encoding;
	}

	/** the parameter from the query string, else the multipart form field; null if neither has it */
	public String getURLParameter(String name) {
		if (queryString != null) {
			String[] pairs = queryString.split("&");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				String key = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
				try {
					if (URLDecoder.decode(key, encoding).equals(name))
						return eq < 0 ? "" : URLDecoder.decode(pairs[i].substring(eq + 1), encoding);
				} catch (UnsupportedEncodingException e) {
					return null; // checked in the constructor
				}
			}
		}
		return (String)formParameters.get(name);
	}

	/** the names of all file inputs, also of those without a chosen file */
	public Enumeration getFileParameterNames() {
		return fileNames.elements();
	}

	/** the file name as the client sent it, maybe with its path; null if no file was chosen */
	public String getRawFilename(String name) {
		return (String)rawFilenames.get(name);
	}

	/** the raw filename without any client path ('/' or '\') */
	public String getBaseFilename(String name) {
		String raw = getRawFilename(name);
		if (raw == null)
			return null;
		return raw.substring(Math.max(raw.lastIndexOf('/'), raw.lastIndexOf('\\')) + 1);
	}

	public String getContentType(String name) {
		return (String)contentTypes.get(name);
	}

	/** the size of the file part in bytes, also of a dropped one; -1 if no file was chosen */
	public long getFileSize(String name) {
		Long size = (Long)fileSizes.get(name);
		return size == null ? -1 : size.longValue();
	}

	/**
	 * @param type 4 asks for the stored java.io.File, the only kind the callers use
	 * @return the temp file in the save directory, null if none was stored (none chosen, or too big)
	 */
	public Object getFileParameter(String name, int type) {
		if (type != 4)
			throw new IllegalArgumentException("type " + type);
		return files.get(name);
	}
}
