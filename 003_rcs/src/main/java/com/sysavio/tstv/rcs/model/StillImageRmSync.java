package com.sysavio.tstv.rcs.model;

/**
 * Records that a still image was sent to a recorder, with the checksum of the image that was
 * sent. The image and the rm together are the key, so equality and hashing use the image name and
 * the rm id. Rm.hashCode walks its set of these, so the Rm itself is not hashed here.
 */
public class StillImageRmSync extends BaseAuditableModel {

	private static final long serialVersionUID = -1905520913645211372L;

	private StillImage image;
	private Rm rm;
	private String checkSum;

	public StillImageRmSync() {
	}

	public StillImage getImage() {
		return this.image;
	}

	public void setImage(StillImage image) {
		this.image = image;
	}

	public Rm getRm() {
		return this.rm;
	}

	public void setRm(Rm rm) {
		this.rm = rm;
	}

	public String getCheckSum() {
		return this.checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	@Override
	public int hashCode() {
		String imageName = (image == null) ? null : image.getImageName();
		Long rmId = (rm == null) ? null : rm.getRmId();
		int result = 17;
		result = 37 * result + (imageName == null ? 0 : imageName.hashCode());
		result = 37 * result + (rmId == null ? 0 : rmId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof StillImageRmSync))
			return false;
		StillImageRmSync other = (StillImageRmSync) obj;
		String imageName = (image == null) ? null : image.getImageName();
		String otherImageName = (other.getImage() == null) ? null : other.getImage().getImageName();
		Long rmId = (rm == null) ? null : rm.getRmId();
		Long otherRmId = (other.getRm() == null) ? null : other.getRm().getRmId();
		return (imageName == null ? otherImageName == null : imageName.equals(otherImageName))
				&& (rmId == null ? otherRmId == null : rmId.equals(otherRmId));
	}
}
