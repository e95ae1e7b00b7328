/*
 * Uploads one file to an HTTP endpoint in fixed-size parts, each sent as a POST whose headers
 * carry the whole-file MD5, the one-based part number and that part's own MD5. A caller first
 * fills the package-visible fields (path, name, URL, content type, tokens), then calls beginUpload
 * to size and hash the file, then calls step until it returns false, and finally calls finish to
 * reset the counters. For a file of more than one part, the first step asks the server whether the
 * upload is already complete or partly done. completeStep reads that answer, or the status of a
 * part post, to advance currentPart and to set isComplete and delete.
 */
package com.dalnotia.golfshotlibrary.utility;

import com.dalnotia.golfshotlibrary.interop.Core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.apache.http.HttpConnection;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DalnotiaUploader {

	/*
	 * Default size in bytes of one upload part.
	 */
	public static final int kDalnotiaUploaderDefaultPartSize = 1024 * 25;

	String authToken = "";
	String deviceID = "";
	String userAgent = "";
	String contentType = "";
	/**
	 * Base64 MD5 of the whole file, computed once in beginUpload and sent as Content-MD5 on every
	 * request of the upload.
	 */
	String finalMD5 = "";
	String fileName = "";
	String filePath = "";
	String fileGroup = "";
	String UUIDImageName = "";
	String zoomUrl;
	/**
	 * Cleared at the start of every completeStep and set only when the last part is accepted or
	 * the server reports the upload complete; callers read it to decide whether the local file may
	 * be removed.
	 */
	boolean delete = false;
	int partCount;
	int fileSize;
	int partSize = kDalnotiaUploaderDefaultPartSize;
	/**
	 * Zero-based index of the next part; the X-Part header sends it plus one.
	 */
	int currentPart;
	/**
	 * Once set, step returns false without sending anything, until finish clears it.
	 */
	boolean isComplete;
	/**
	 * Set by a successful beginUpload; it makes a second beginUpload fail and lets finish do its
	 * reset.
	 */
	boolean processing;
	HttpConnection connection;
	int responseStatusCode;
	String responseMessage;
	HttpResponse httpResponse;
	/**
	 * Makes sure the status query is sent at most once per upload.
	 */
	boolean checkedUploadStatus;
	/**
	 * Marks that the response now being handled answers the status query rather than a part post.
	 */
	boolean checkingUploadStatus;

	/**
	 * Computes md5 hash on image file data
	 * 
	 * @param path
	 *            File path
	 * @param file
	 *            File name
	 * @return A base64-encoded hash value
	 */
	protected static String fileMD5(String path, String file) {
		// The file is fed to the digest in 1024-byte chunks, so the whole file is never held in
		// memory.
		MessageDigest digest;
		try {
			digest = java.security.MessageDigest.getInstance("MD5");

			try {
				if (path != "" && file != "") {
					FileInputStream fis = new FileInputStream(path + file);
					byte[] buffer = new byte[1024];

					int p = 0;
					do {
						try {
							p = fis.read(buffer);
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (p > 0) {
							digest.update(buffer, 0, p);
						}

					} while (p != -1);

					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			}
			// If the file could not be opened, the digest of no input is still encoded and
			// returned.
			byte[] messageDigest = digest.digest();
			String hashString = Base64Encoder.encodeBytes(messageDigest);
			return hashString;
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}

		// Reached only when the runtime offers no MD5 algorithm.
		return null;
	}

	/**
	 * Computes md5 hash on a bytearray
	 * 
	 * @param theBytes
	 *            byte array
	 * @return A base64-encoded hash value
	 */
	protected static String dataMD5(byte[] theBytes) {
		MessageDigest digest = null;
		try {
			digest = java.security.MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// The whole array is hashed; step passes the exact part buffer, so this becomes the
		// X-Part-MD5 value for that part.
		digest.update(theBytes, 0, theBytes.length);
		byte[] messageDigest = digest.digest();
		String hashString = Base64Encoder.encodeBytes(messageDigest);
		return hashString;

	}

	/**
	 * Starts the uploading process - computes MD5 and sets up upload parts
	 * 
	 * @return true if process begins correctly, else false
	 */
	public boolean beginUpload() {
		if (processing) {
			return false;
		}

		try {
			
			// File.length gives 0 for a missing file, so a missing file takes the same path as an
			// empty one and leaves processing false.
			File imgFileName = new File(filePath + fileName);
			fileSize = (int) imgFileName.length();
			if (fileSize > 0) {
				// Ceiling division: a 60000-byte file with 25600-byte parts gives 60000 / 25600 =
				// 2, and the remainder of 8800 adds a third part.
				partCount = fileSize / partSize;
				if (fileSize % partSize > 0) {
					partCount++;
				}
				// Starting at part zero lets step send the status query before any data.
				currentPart = 0;
				finalMD5 = fileMD5(filePath, fileName);
				processing = true;
			} else {
				processing = false;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return processing;
	}

	/**
	 * Builds a body-less POST carrying the same identity headers as a part upload, plus
	 * X-Check-Upload-Status so the server answers with status headers instead of storing data.
	 */
	private HttpPost newStatusRequestWithFileName(String filename) {
		HttpPost httpPost = new HttpPost(zoomUrl);

		httpPost.setHeader("Content-Type", contentType);
		httpPost.setHeader("Content-MD5", finalMD5);
		httpPost.setHeader("X-File-Name", filename);
		httpPost.setHeader("X-File-Group", fileGroup);

		// A blank token is replaced from Core and stored in the field, so later requests of the
		// same upload reuse it.
		if (authToken == null || authToken.trim().length() == 0) {
			L.i("missing auth token: ");
			authToken = Core.getAuthToken();
		}
		httpPost.setHeader("X-Auth-Token", authToken);
		httpPost.setHeader("X-Device-ID", deviceID);
		httpPost.setHeader("X-User-Agent", userAgent);
		httpPost.setHeader("X-Check-Upload-Status", "1");
		L.i("httpPost Request*** " + httpPost.getRequestLine().toString());
		return httpPost;
	}

	private HttpPost newRequestWithData(byte[] data, String filename) {
		HttpPost httpPost = new HttpPost(zoomUrl);

		httpPost.setHeader("Content-Type", contentType);
		httpPost.setHeader("Content-MD5", finalMD5);
		httpPost.setHeader("X-File-Name", filename);
		httpPost.setHeader("X-File-Group", fileGroup);

		if (authToken == null || authToken.trim().length() == 0) {
			L.i("missing auth token: ");
			authToken = Core.getAuthToken();
		}
		httpPost.setHeader("X-Auth-Token", authToken);
		httpPost.setHeader("X-Device-ID", deviceID);
		httpPost.setHeader("X-User-Agent", userAgent);
		httpPost.setHeader("X-Part", (currentPart + 1) + "");
		String md5ofData = dataMD5(data);
		httpPost.setHeader("X-Part-MD5", md5ofData);
		// Only the last part carries the final flag, for example part index 2 of 3.
		if (currentPart == (partCount - 1)) {
			httpPost.setHeader("X-Part-Final", "1");
		}

		httpPost.setEntity(new ByteArrayEntity(data));

		Header[] reqHeaders = httpPost.getAllHeaders();
		for (int h = 0; h < reqHeaders.length; h++) {
			// the auth token is not written to the log
			if (!"X-Auth-Token".equalsIgnoreCase(reqHeaders[h].getName())) {
				L.i("data Headers**:" + h + ": " + reqHeaders[h].toString());
			}
		}
		return httpPost;
	}

	/**
	 * Sends the next request of the upload: the status check or the current part
	 * 
	 * @return true if the step succeeded and another step may follow
	 */
	public boolean step() {
		
		if (connection != null || isComplete) {
			return false;
		}
		HttpPost httpPost = null;
		// The status query runs only before the first part and only for files of more than one
		// part; a single-part file is posted directly.
		if (!checkedUploadStatus && currentPart == 0 && partCount > 1) { // request
																			// upload
																			// completion
																			// status

			checkedUploadStatus = true;
			checkingUploadStatus = true;
			httpPost = newStatusRequestWithFileName(this.fileName);
			Header[] reqHeaders = httpPost.getAllHeaders();
			for (int h = 0; h < reqHeaders.length; h++) {
				// the auth token is not written to the log
				if (!"X-Auth-Token".equalsIgnoreCase(reqHeaders[h].getName())) {
					L.i("Request Headers:" + h + "---" + reqHeaders[h].toString());
				}
			}

			L.i("Actual URL**" + this.zoomUrl);
		} else if (currentPart < partCount) { // upload current part
			FileInputStream fIn = null;
			try {
				// The file is reopened on every step and the read starts at this part's offset, so
				// no stream is held between steps.
				fIn = new FileInputStream(filePath + fileName);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (fIn != null) {
				int partLength = this.partSize;
				byte[] bufferBytes;
				// The last part is shorter: with 60000 bytes and 3 parts it is 60000 - 2 * 25600 =
				// 8800 bytes, so the buffer matches the data exactly.
				if (this.currentPart == (this.partCount - 1)) {
					partLength = this.fileSize
							- ((this.partCount - 1) * this.partSize);
					bufferBytes = new byte[partLength];
				} else {
					bufferBytes = new byte[partSize];
				}
				int byteCount = 0;
				try {
					// Offset of the part, for example 2 * 25600 = 51200 for the third part.
					fIn.skip((currentPart * partSize));
					byteCount = fIn.read(bufferBytes, 0, partLength);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (byteCount > 0) {
					httpPost = newRequestWithData(bufferBytes, this.fileName);

				}

			}
			if (fIn != null) {
				try {
					fIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		// A new client is made for each step and its connection manager is shut down in the
		// finally block, so no connection outlives the step.
		HttpClient httpcl = new DefaultHttpClient();
		if (httpPost != null) {
			try {
				// Cleared first so that an exception from execute leaves a status of 0, which
				// completeStep treats as a failure.
				responseStatusCode = 0;
				httpResponse = httpcl.execute(httpPost);
				if (httpResponse != null) {
					responseStatusCode = httpResponse.getStatusLine()
							.getStatusCode();
					responseMessage = convertResponseToString(httpResponse);
					L.i("requestResponse***--" + responseMessage);
				}
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpcl.getConnectionManager().shutdown();
			}
		}

		return completeStep();

	}

	/**
	 * Sets the next current part number to be uploaded based on response
	 * statuses
	 * 
	 * @return completionState value
	 */
	private boolean completeStep() {

		boolean completionState = false;
		delete = false;
		// A reply to the status query is accepted with 404 or 200, but a part post only advances
		// on 200; any other code returns false and ends the caller's step loop.
		if (responseStatusCode == 404 || responseStatusCode == 200) {
			if (checkingUploadStatus) {
				checkingUploadStatus = false;
				String respStatus = "";
				// The first X-Upload-Status header with a non-null value wins.
				Header[] respHeader = httpResponse.getHeaders("X-Upload-Status");

				for (int x = 0; x < respHeader.length; x++) {
					if (respHeader[x] != null && respHeader[x].getValue() != null) {
						respStatus = respHeader[x].getValue();
						break;
					}

				}
				// Moving currentPart to the last index lets the check below set delete as well.
				if (respStatus.equalsIgnoreCase("Complete")) {
					currentPart = (partCount - 1);
					completionState = true;
					isComplete = true;
				} else if (respStatus.equalsIgnoreCase("NotComplete")) {
					// A NotComplete reply before any part is sent lets the next step post part
					// one; any unrecognised status leaves completionState false and stops the
					// upload.
					if (currentPart == 0) {
						completionState = true;
					} else {
						Header[] partHeader = httpResponse.getHeaders("X-Part");
						if (partHeader != null) {

							for (int x = 0; x < partHeader.length; x++) {
								if (partHeader[x] != null
										&& partHeader[x].getValue() != null) {
									// The server's X-Part value is taken directly as the new
									// zero-based currentPart.
									currentPart = Integer.parseInt(partHeader[x]
											.getValue());
									completionState = true;
									break;
								}

							}

						}
					}
				}
			} else if (responseStatusCode == 200)
			{

				if (currentPart == (partCount - 1)) {
					isComplete = true;
					delete = true;
				} else {
					currentPart++;
				}
				completionState = true;

			}

		} else {
			L.i("upload did not complete...");
		}
		// Covers the path where the server reported Complete, which sets isComplete without
		// passing through the branch above.
		if (completionState && isComplete) {
			if (currentPart == (partCount - 1)) {
				delete = true;
			}
		}
		return completionState;
	}

	public String convertResponseToString(HttpResponse response)
			throws IllegalStateException, IOException {

		String response_text = "";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream content = response.getEntity().getContent();

		// A content length of -1 means the length is unknown, and then nothing is read and an
		// empty string is returned.
		int contentLength = (int) response.getEntity().getContentLength();

		if (contentLength < 0) {
		} else {
			byte[] data = new byte[512];
			int len = 0;
			try {
				while (-1 != (len = content.read(data))) {
					// The bytes are decoded together at the end, so a character split between
					// two reads stays whole.
					bytes.write(data, 0, len);
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
			try {
				content.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
			// Decoded with the platform default charset.
			response_text = bytes.toString();
		}
		return response_text;
	}

	/**
	 * Stops the processing and resets the upload state
	 * 
	 * @return success boolean value
	 */
	public boolean finish() {
		// Calling finish before a successful beginUpload does nothing and returns false.
		if (!processing) {
			return false;
		}

		try {

			if (connection != null) {
				connection.close();
			}
			// fileSize and finalMD5 are left as they are; the next beginUpload overwrites them.
			responseStatusCode = 0;
			currentPart = 0;
			partCount = 0;
			processing = false;
			checkedUploadStatus = false;
			checkingUploadStatus = false;
			isComplete = false;
			delete = false;
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returns true even when closing the connection threw.
		return true;
	}

}
