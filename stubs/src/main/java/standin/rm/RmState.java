// Stand-in for the memory of an RM (recording manager, "RMWeb"), the recording server the RCS
// configures and sends recording requests to: what the RCS sent it (RM settings, pools, channels,
// RTCs, recordings, still images), kept in memory so that later answers follow from it. Not a
// rebuild of an RM: nothing is recorded.
package standin.rm;

import com.sysavio.tstv.rcsrminterface.message.config.Config;
import com.sysavio.tstv.rcsrminterface.message.config.Configuration;
import com.sysavio.tstv.rcsrminterface.model.Channel;
import com.sysavio.tstv.rcsrminterface.model.Pool;
import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.tstv.rcsrminterface.model.RTC;
import com.sysavio.tstv.rcsrminterface.model.RecordingInstance;
import com.sysavio.tstv.rcsrminterface.model.RecordingResponseInstance;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class RmState {

	/** RM error code for a configuration that needs a forced reset: the RM holds another RM id */
	public static final int FORCE_RESET_REQUIRED = 106;

	/** Recording request error codes of this stand-in (from 1000 up, as the RCS expects) */
	public static final int REC_NOT_CONFIGURED = 1001;
	public static final int REC_WRONG_RM = 1002;
	public static final int REC_UNKNOWN_POOL = 1003;
	public static final int REC_CHANNEL_NOT_IN_LINEUP = 1004;
	public static final int REC_UNKNOWN_ASSET = 1005;
	public static final int REC_UNKNOWN_REQUEST_TYPE = 1006;
	public static final int REC_RM_NOT_RUNNING = 1007;

	/** Request types, as RCSConstants.RecordingRequestType */
	public static final int UPDATE_REQUEST = 1;
	public static final int DELETE_REQUEST = 2;
	public static final int STOP_REQUEST = 3;

	/** A configuration refused by the RM */
	public static class ConfigRefusedException extends Exception {
		private static final long serialVersionUID = 1L;
		final int errorCode;

		ConfigRefusedException(int errorCode, String message) {
			super(message);
			this.errorCode = errorCode;
		}
	}

	/** A recording the RM was asked to make */
	public static class Recording {
		String assetId;
		long rmId;
		long poolId;
		String stationId;
		Calendar startTime;
		Calendar endTime;
		/** last request type taken for it */
		int requestType;
		/** last status code reported to the RCS, -1 before any */
		int lastStatus = -1;
	}

	/** A still image received from the RCS */
	public static class StillImage {
		String imageName;
		String fileName;
		String aspectRatio;
		String fileSize;
		String checksum;
		byte[] image;
	}

	/** The RM's own settings, from the last full configuration (null before any) */
	private RM rm;
	private Long rmId;
	private String rmType;
	private String rcsUrl;
	private boolean keepRunning;
	private Calendar lastConfigUpdate;
	/** pool id to pool; a pool's channels and RTCs are kept by id in the maps below */
	private final Map<Long, Pool> pools = new LinkedHashMap<Long, Pool>();
	private final Map<Long, Map<String, Channel>> channels = new LinkedHashMap<Long, Map<String, Channel>>();
	private final Map<Long, Map<Long, RTC>> rtcs = new LinkedHashMap<Long, Map<Long, RTC>>();
	private final Map<String, Recording> recordings = new LinkedHashMap<String, Recording>();
	private final Map<String, StillImage> images = new LinkedHashMap<String, StillImage>();

	/**
	 * Applies a configuration message. An update that names the RM (a full configuration) replaces
	 * the RM settings and the channels and RTCs of the pools it carries; one that does not (a
	 * lineup change, or a new RCS URL) adds or replaces only what it carries. A delete removes the
	 * channels it carries, or the whole configuration and the recordings when it carries no pool.
	 * A configuration for another RM id than the one held is refused with 106 unless it forces a
	 * reset, which first clears the configuration.
	 */
	public synchronized void applyConfiguration(Configuration configuration) throws ConfigRefusedException {
		Config update = configuration.getConfigUpdate();
		Config delete = configuration.getConfigDelete();
		if (update == null && delete == null) {
			throw new ConfigRefusedException(0, "Configuration carries neither an update nor a delete");
		}
		if (update != null) {
			applyUpdate(update.getRm());
		}
		if (delete != null) {
			applyDelete(delete.getRm());
		}
		lastConfigUpdate = Calendar.getInstance();
	}

	private void checkRmId(RM remoteRm) throws ConfigRefusedException {
		if (remoteRm == null || remoteRm.getId() == null) {
			throw new ConfigRefusedException(0, "Configuration carries no RM id");
		}
		if (rmId != null && !rmId.equals(remoteRm.getId())) {
			if (remoteRm.getForceReset()) {
				clearConfiguration();
			} else {
				throw new ConfigRefusedException(FORCE_RESET_REQUIRED, "This RM is configured as RM " + rmId
						+ "; the configuration of RM " + remoteRm.getId() + " needs a forced reset");
			}
		}
	}

	private void applyUpdate(RM remoteRm) throws ConfigRefusedException {
		checkRmId(remoteRm);
		boolean full = remoteRm.getName() != null;
		if (full && remoteRm.getForceReset()) {
			clearConfiguration();
		}
		rmId = remoteRm.getId();
		if (remoteRm.getRmType() != null) {
			rmType = remoteRm.getRmType();
		}
		if (remoteRm.getRcsUrl() != null) {
			rcsUrl = remoteRm.getRcsUrl();
		}
		if (full) {
			rm = remoteRm;
			keepRunning = remoteRm.getKeepRunning();
		} else if (remoteRm.getRcsUrl() != null) {
			// the RCS came back online and tells where to report: the RM is operational again
			keepRunning = true;
		}
		if (remoteRm.getPoolSet() != null) {
			for (Pool pool : remoteRm.getPoolSet()) {
				if (pool.getId() == null) {
					throw new ConfigRefusedException(0, "Pool without id");
				}
				Pool held = pools.get(pool.getId());
				if (held == null || pool.getName() != null) {
					pools.put(pool.getId(), pool);
				}
				Map<String, Channel> poolChannels = channelsOf(pool.getId());
				Map<Long, RTC> poolRtcs = rtcsOf(pool.getId());
				if (full) {
					poolChannels.clear();
					poolRtcs.clear();
				}
				if (pool.getChannelSet() != null) {
					for (Channel channel : pool.getChannelSet()) {
						poolChannels.put(channel.getId(), channel);
					}
				}
				if (pool.getRtcSet() != null) {
					for (RTC rtc : pool.getRtcSet()) {
						poolRtcs.put(rtc.getId(), rtc);
					}
				}
			}
		}
	}

	private void applyDelete(RM remoteRm) throws ConfigRefusedException {
		checkRmId(remoteRm);
		if (remoteRm.getPoolSet() == null || remoteRm.getPoolSet().isEmpty()) {
			clearConfiguration();
			recordings.clear();
			rmId = null;
			return;
		}
		for (Pool pool : remoteRm.getPoolSet()) {
			Map<String, Channel> poolChannels = channels.get(pool.getId());
			if (poolChannels != null && pool.getChannelSet() != null) {
				for (Channel channel : pool.getChannelSet()) {
					poolChannels.remove(channel.getId());
				}
			}
		}
	}

	private void clearConfiguration() {
		rm = null;
		rmType = null;
		keepRunning = false;
		pools.clear();
		channels.clear();
		rtcs.clear();
	}

	private Map<String, Channel> channelsOf(Long poolId) {
		Map<String, Channel> map = channels.get(poolId);
		if (map == null) {
			map = new LinkedHashMap<String, Channel>();
			channels.put(poolId, map);
		}
		return map;
	}

	private Map<Long, RTC> rtcsOf(Long poolId) {
		Map<Long, RTC> map = rtcs.get(poolId);
		if (map == null) {
			map = new LinkedHashMap<Long, RTC>();
			rtcs.put(poolId, map);
		}
		return map;
	}

	/**
	 * Takes one recording of a recording request and answers for it: 200, or an error code from
	 * 1000 up with its description.
	 */
	public synchronized RecordingResponseInstance takeRecording(RecordingInstance instance) {
		RecordingResponseInstance response = new RecordingResponseInstance();
		int code = 200;
		String error = null;
		Recording recording = recordings.get(instance.getAssetId());
		if (rmId == null) {
			code = REC_NOT_CONFIGURED;
			error = "RM is not configured";
		} else if (!keepRunning) {
			code = REC_RM_NOT_RUNNING;
			error = "RM " + rmId + " is not running";
		} else if (instance.getRmId() != rmId.longValue()) {
			code = REC_WRONG_RM;
			error = "Request for RM " + instance.getRmId() + ", this RM is " + rmId;
		} else if (!pools.containsKey(instance.getPoolId())) {
			code = REC_UNKNOWN_POOL;
			error = "Unknown pool " + instance.getPoolId();
		} else if (instance.getRequestType() == UPDATE_REQUEST) {
			if (instance.getStationId() == null || !channelsOf(instance.getPoolId()).containsKey(instance.getStationId())) {
				code = REC_CHANNEL_NOT_IN_LINEUP;
				error = "Channel " + instance.getStationId() + " is not in the lineup of pool " + instance.getPoolId();
			} else {
				if (recording == null) {
					recording = new Recording();
					recordings.put(instance.getAssetId(), recording);
				}
				recording.assetId = instance.getAssetId();
				recording.rmId = instance.getRmId();
				recording.poolId = instance.getPoolId();
				recording.stationId = instance.getStationId();
				recording.startTime = instance.getStartTime();
				recording.endTime = instance.getEndTime();
				recording.requestType = UPDATE_REQUEST;
			}
		} else if (instance.getRequestType() == DELETE_REQUEST || instance.getRequestType() == STOP_REQUEST) {
			if (recording == null) {
				code = REC_UNKNOWN_ASSET;
				error = "Unknown asset " + instance.getAssetId();
			} else {
				recording.requestType = instance.getRequestType();
			}
		} else {
			code = REC_UNKNOWN_REQUEST_TYPE;
			error = "Unknown request type " + instance.getRequestType();
		}
		response.setCode(code);
		response.setErrorDescription(error);
		return response;
	}

	public synchronized Recording getRecording(String assetId) {
		return recordings.get(assetId);
	}

	public synchronized void setLastStatus(String assetId, int status) {
		Recording recording = recordings.get(assetId);
		if (recording != null) {
			recording.lastStatus = status;
		}
	}

	public synchronized String getRcsUrl() {
		return rcsUrl;
	}

	public synchronized Long getRmId() {
		return rmId;
	}

	/**
	 * Takes the RCS's list of still images (checksum to image name). Images no longer listed are
	 * dropped; the answer is the listed images not held with that checksum, which the RCS then
	 * sends.
	 */
	public synchronized Map<String, String> syncImages(Map<String, String> checksumToName) {
		Map<String, String> nameToChecksum = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> entry : checksumToName.entrySet()) {
			nameToChecksum.put(entry.getValue(), entry.getKey());
		}
		images.keySet().retainAll(nameToChecksum.keySet());
		Map<String, String> wanted = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> entry : checksumToName.entrySet()) {
			StillImage held = images.get(entry.getValue());
			if (held == null || !entry.getKey().equals(held.checksum)) {
				wanted.put(entry.getKey(), entry.getValue());
			}
		}
		return wanted;
	}

	public synchronized void putImage(StillImage image) {
		images.put(image.imageName, image);
	}

	/**
	 * What the RM holds, as text.
	 */
	public synchronized String describe() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		StringBuilder sb = new StringBuilder();
		sb.append("rmId=").append(rmId).append(" type=").append(rmType).append(" keepRunning=").append(keepRunning)
				.append(" rcsUrl=").append(rcsUrl);
		if (rm != null) {
			sb.append(" name=").append(rm.getName()).append(" ip=").append(rm.getIpAddress()).append(":")
					.append(rm.getPort());
		}
		if (lastConfigUpdate != null) {
			sb.append(" lastConfig=").append(format.format(lastConfigUpdate.getTime()));
		}
		sb.append('\n');
		for (Pool pool : pools.values()) {
			sb.append("pool ").append(pool.getId()).append(" ").append(pool.getName()).append('\n');
			for (Channel channel : channelsOf(pool.getId()).values()) {
				sb.append("  channel ").append(channel.getId()).append(" ").append(channel.getCallSign()).append(" ")
						.append(channel.getMulticastIpAddress()).append(":").append(channel.getMulticastPort())
						.append('\n');
			}
			for (RTC rtc : rtcsOf(pool.getId()).values()) {
				sb.append("  rtc ").append(rtc.getId()).append(" ").append(rtc.getName()).append(" ")
						.append(rtc.getIpAddress()).append(":").append(rtc.getPort()).append(" keepRunning=")
						.append(rtc.getKeepRunning()).append('\n');
			}
		}
		for (Recording recording : recordings.values()) {
			sb.append("recording ").append(recording.assetId).append(" pool=").append(recording.poolId)
					.append(" station=").append(recording.stationId).append(" request=").append(recording.requestType)
					.append(" start=").append(recording.startTime == null ? null : format.format(recording.startTime.getTime()))
					.append(" end=").append(recording.endTime == null ? null : format.format(recording.endTime.getTime()))
					.append(" lastStatus=").append(recording.lastStatus).append('\n');
		}
		for (StillImage image : images.values()) {
			sb.append("image ").append(image.imageName).append(" file=").append(image.fileName).append(" checksum=")
					.append(image.checksum).append(" bytes=").append(image.image == null ? 0 : image.image.length)
					.append('\n');
		}
		return sb.toString();
	}
}
