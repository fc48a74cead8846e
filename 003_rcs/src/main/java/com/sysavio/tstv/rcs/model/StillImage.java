package com.sysavio.tstv.rcs.model;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.sql.rowset.serial.SerialBlob;

/**
 * The Class StillImage.
 */
public class StillImage extends BaseAuditableModel {

	/** The fields of the StillImage. */
	private String imageName;
	private String fileName;
	private String aspectRatio;  
	private long fileSize;
	private String checksum;
	private Blob thumbnail;
	private Blob image;
	private byte[] rawThumbnail;
	private byte[] rawImage; 
	private  Set<StillImageRmSync> stillImageRmSync = new HashSet<StillImageRmSync>(0);

	public StillImage() {}

	/**
	 * @param imageName - the name of the image file
	 * @param aspectRatio - the aspect ratio of the image as a string
	 * @param fileSize - the size of the image file
	 * @param checksum - the checksum of the image
	 * @param fileName - the name of the file including extension
	 */
	public StillImage(String imageName, String aspectRatio, long fileSize, String checksum, 
			String fileName) {
		super();
		this.imageName = imageName;
		this.aspectRatio = aspectRatio;
		this.fileSize = fileSize;
		this.checksum = checksum;
		this.fileName = fileName;
	}

	/**
	 * @param imageName
	 * @param aspectRatio
	 * @param fileSize
	 * @param checksum
	 * @param fileName
	 * @param thumbnail
	 * @param image
	 * @param stillImageRmSync
	 * @param createdBy
	 * @param updatedBy
	 * @param createDTTM
	 * @param lastUpdateTMSTMP
	 */
	public StillImage(String imageName, String aspectRatio, long fileSize, String checksum, 
			String fileName, Blob thumbnail, Blob image, Set<StillImageRmSync> stillImageRmSync, String createdBy, String updatedBy, Date createDTTM, Date lastUpdateTMSTMP) {
		super(createdBy, updatedBy, createDTTM, lastUpdateTMSTMP);
		this.imageName = imageName;
		this.aspectRatio = aspectRatio;
		this.fileSize = fileSize;
		this.checksum = checksum;
		this.fileName = fileName;
		// The blobs are stored directly. The raw byte arrays are not derived here, so getRawImage
		// and getRawThumbnail return null after this constructor until a setter runs.
		this.thumbnail = thumbnail;
		this.image = image;
		this.stillImageRmSync = stillImageRmSync;
	}

	/**
	 * @return the aspectRatio
	 */
	public String getAspectRatio() {
		return aspectRatio;
	}

	/**
	 * @param aspectRatio the aspectRatio to set
	 */
	public void setAspectRatio(String aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	/**
	 * @return the checksum
	 */
	public String getChecksum() {
		return checksum;
	}

	/**
	 * @param checksum the checksum to set
	 */
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the fileSize
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * @param fileSize the fileSize to set
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * @return the image
	 */
	public Blob getImage() {
		return image;
	}

	/**
	 * @param image the image to set
	 */
	public void setImage(Blob image) {
		this.image = image;
		// Keeps the raw bytes in step with the blob. A null blob yields an empty array, and a read
		// failure yields null.
		this.rawImage = blobToBytes(this.image);
	}

	/**
	 * @return the imageName
	 */
	public String getImageName() {
		return imageName;
	}

	/**
	 * @param imageName the imageName to set
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}


	/**
	 * @return the thumbnail
	 */
	public Blob getThumbnail() {
		return this.thumbnail;
	}

	/**
	 * @param thumbnail the thumbnail to set
	 */
	public void setThumbnail(Blob thumbnail) {
		this.thumbnail = thumbnail;
		// Same pairing as setImage: the byte copy is refreshed every time the blob is set.
		this.rawThumbnail = blobToBytes(this.thumbnail);		
	}

	public Set<StillImageRmSync> getStillImageRmSync() {
		return this.stillImageRmSync;
	}

	public void setStillImageRmSync(Set<StillImageRmSync> stillImageRmSync) {
		this.stillImageRmSync = stillImageRmSync;
	}

	/**
	 * Gets the rawThumbnail.
	 *
	 * @return the rawThumbnail
	 */
	public byte[] getRawThumbnail() {
		return this.rawThumbnail;
	}

	/**
	 * Sets the rawThumbnail.
	 *
	 * @param rawThumbnail the thumbnail to set
	 */

	public void setRawThumbnail(byte[] rawThumbnail) {
		this.rawThumbnail = rawThumbnail;
		// Keeps the blob in step with the bytes. An empty array gives a null blob, and a null
		// array also ends as a null blob after a stack trace.
		this.thumbnail = bytesToBlob(this.rawThumbnail);
	}

	/**
	 * @return the rawImage
	 */
	public byte[] getRawImage() {
		return rawImage;
	}

	/**
	 * @param rawImage the rawImage to set
	 */
	public void setRawImage(byte[] rawImage) {
		this.rawImage = rawImage;
		this.image = bytesToBlob(this.rawImage);
	}

	/**
	 * Utility method to convert byte[] to Blob
	 *
	 * @param rawData - byte[] data
	 * @return Blob
	 */
	private Blob bytesToBlob(byte[] rawData) {
		Blob retVal = null;

		try {
			// Zero-length data produces no blob, so an empty array and missing data both store as
			// null.
			if (rawData.length > 0 )
				retVal = new SerialBlob(rawData);
		} catch (Exception e) {
			// Failures are printed rather than rethrown, so the caller only sees a null blob.
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Utility method to convert Blob to byte[] 
	 *
	 * @param data - Blob 
	 * @return byte[]
	 */
	private byte[] blobToBytes(Blob data) {

		byte[] retVal = new byte[0];

		try {

			if (data != null) {
				// JDBC blob positions start at 1, so this reads the whole blob from its first
				// byte.
				retVal = data.getBytes(1L, (int)data.length());
			}

		} catch (SQLException e) {

			e.printStackTrace();
			// A read failure returns null, unlike the empty array returned for a missing blob, so
			// the two cases stay distinguishable.
			return null;
		}

		return retVal;
	}

}
