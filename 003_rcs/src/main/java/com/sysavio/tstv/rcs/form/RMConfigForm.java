/*
 * Struts form for configuring an RM and its mirror nodes: it holds the entered values as trimmed
 * strings, checks them in validate according to the action mapping's parameter, and copies values
 * between the form and an Rm model. The page is filled by setFormFromModel or
 * setFormFromRmNodeModel from rmModel; Struts then calls the setters and validate; the action then
 * calls setModelFromForm, loadValuesIntoRm or setRmNodeModelFromForm. Those parse the strings with
 * Integer, Long and Byte parsers, so they expect values that validate has accepted. Lookups go
 * through RCSHelperFactory helpers. When validation fails, rmCluster is rebuilt from the stored
 * mirror RMs and a requested state is forced back to 0.
 */
package com.sysavio.tstv.rcs.form;

import com.sysavio.tstv.rcs.dto.MaintenanceWindowDto;
import com.sysavio.tstv.rcs.dto.RmCluster;
import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;
import com.sysavio.tstv.rcs.model.Headend;
import com.sysavio.tstv.rcs.model.MaintenanceWindow;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.model.RmLineup;
import com.sysavio.tstv.rcs.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * Maps RM properties to UI display and validations.
 * 
 */
public class RMConfigForm extends BaseForm {
    /**
     * The RM being shown or built; setModelFromForm, loadValuesIntoModel and
     * setRmNodeModelFromForm replace it, and setFormFromModel and the cluster state check read it.
     */
    private Rm rmModel = new Rm();
    private Long rmId;
    private String rmName = "";
    private String rmIP = "";
    private String rmPort = "";
    private Headend headend;
    private int operState = 0;
    private int reqState = 0;
    private String backOfficeIP = "";
    private String backOfficePort = "";
    private String exportAttempts = "";
    private String exportAttemptsInterval = "";
    private String packageUrl = "";
    private String headendId = "";
    private String rmType = "";
    /**
     * Shown when the model has no version; setFormFromModel and setFormFromRmNodeModel reapply
     * this fallback when the stored version is blank.
     */
    private String version = CommonUtils.getMessage("version.unknown");

    private boolean forceDelete = false;
    private boolean forceReset = false;
    /**
     * Rebuilt from the model's first window by setMaintenanceWindowFromModel;
     * validateMaintenanceWindow sets its time zone before checking it.
     */
    private MaintenanceWindowDto maintenanceWindow = new MaintenanceWindowDto();
    private String preprovisioningInterval = "";
    private String startBlackout = "";
    private String stopBlackout = "";
    private boolean stopSupported = false;

    // Rm clustering
    private List<RmCluster> rmCluster;
    /**
     * The rmNode fields hold the one mirror node being added or edited, separate from the main RM
     * fields; resetRmNodeModel returns them to these initial values.
     */
    private Long rmNodeId;
    private String rmNodeName = "";
    private String rmNodeIP = "";
    private String rmNodePort = "";
    private int rmNodeOperState = 0;
    private int rmNodeReqState = 0;

    // Indicate if any of the rm node in rm cluster group is ONLINE or Requested ONLINE state.
    private int rmClusterOperState = 0;
    /**
     * Set to 1 by verifyAndSetRMClusterOperRequestState when an RM in the cluster is requested
     * online and none was found operationally online first; otherwise 0.
     */
    private int rmClusterReqState = 0;

    private static final long serialVersionUID = 1L;

    /**
     * Static logger; the field shares its name with the Log type, so calls such as Log.debug
     * resolve to this field.
     */
    private final static Log Log = LogFactory.getLog(RMConfigForm.class);

    /**
     * @return the startBlackout
     */
    public String getStartBlackout() {
        return startBlackout;
    }

    /**
     * @param startBlackout
     *            the startBlackout to set
     */
    public void setStartBlackout(String startBlackout) {
        this.startBlackout = startBlackout;
        // Trimming lets padded input pass the numeric parse in validateRMTimelimits; null is kept
        // as null, which that check reports as an error.
        if (this.startBlackout != null) {
            this.startBlackout = this.startBlackout.trim();
        }
    }

    /**
     * @return the stopBlackout
     */
    public String getStopBlackout() {
        return stopBlackout;
    }

    /**
     * @param stopBlackout
     *            the stopBlackout to set
     */
    public void setStopBlackout(String stopBlackout) {
        this.stopBlackout = stopBlackout;
        if (this.stopBlackout != null) {
            this.stopBlackout = this.stopBlackout.trim();
        }
    }

    /**
     * @return the stopSupported
     */
    public boolean isStopSupported() {
        return stopSupported;
    }

    /**
     * @param stopSupported
     *            the stopSupported to set
     */
    public void setStopSupported(boolean stopSupported) {
        this.stopSupported = stopSupported;
    }

    /**
     * @return the maintenanceWindow
     */
    public MaintenanceWindowDto getMaintenanceWindow() {
        return maintenanceWindow;
    }

    /**
     * @param maintenanceWindow
     *            the maintenanceWindow to set
     */
    public void setMaintenanceWindow(MaintenanceWindowDto maintenanceWindow) {
        this.maintenanceWindow = maintenanceWindow;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the rmType
     */
    public String getRmType() {
        return rmType;
    }

    /**
     * @param rmType
     *            the rmType to set
     */
    public void setRmType(String rmType) {
        this.rmType = rmType;
        // Trimmed so canChangeRMType and the model receive the type without surrounding spaces.
        if (this.rmType != null) {
            this.rmType = this.rmType.trim();
        }
    }

    /**
     * @return the forceDelete
     */
    public boolean getForceDelete() {
        return forceDelete;
    }

    /**
     * @param forceDelete
     *            the forceDelete to set
     */
    public void setForceDelete(boolean forceDelete) {
        this.forceDelete = forceDelete;
    }

    /**
     * @return the forceReset
     */
    public boolean getForceReset() {
        return forceReset;
    }

    /**
     * @param forceReset
     *            the forceReset to set
     */
    public void setForceReset(boolean forceReset) {
        this.forceReset = forceReset;
    }

    /**
     * @return the reqState
     */
    public int getReqState() {
        return reqState;
    }

    /**
     * @param reqState
     *            the reqState to set
     */
    public void setReqState(int reqState) {
        this.reqState = reqState;
    }

    /**
     * @return the operState
     */
    public int getOperState() {
        return operState;
    }

    /**
     * @param operState
     *            the operState to set
     */
    public void setOperState(int operState) {
        this.operState = operState;
    }

    /**
     * @return the headendId
     */
    public String getHeadendId() {
        return headendId;
    }

    /**
     * @param headendId
     *            the headendId to set
     */
    public void setHeadendId(String headendId) {
        this.headendId = headendId;
        // Trimmed because validateCommonFields treats an empty id as missing and
        // validateMaintenanceWindow looks up the headend by this exact value.
        if (this.headendId != null) {
            this.headendId = this.headendId.trim();
        }
    }

    /**
     * @return the rmId
     */
    public Long getRmId() {
        return rmId;
    }

    /**
     * @param rmId
     *            the rmId to set
     */
    public void setRmId(Long rmId) {
        this.rmId = rmId;
    }

    /**
     * @return the rmName
     */
    public String getRmName() {
        return rmName;
    }

    /**
     * @param rmName
     *            the rmName to set
     */
    public void setRmName(String rmName) {
        this.rmName = rmName;
        if (this.rmName != null) {
            // After trimming, a name of only spaces becomes empty and fails the empty-name check
            // rather than the duplicate-name check.
            this.rmName = this.rmName.trim();
        }
    }

    /**
     * @return the rmIP
     */
    public String getRmIP() {
        return rmIP;
    }

    /**
     * @param rmIP
     *            the rmIP to set
     */
    public void setRmIP(String rmIP) {
        // The parameter is trimmed before it is stored, so the field never holds padded text; null
        // is stored as is and reported as missing by validateIpAddress.
        if (rmIP != null) {
            rmIP = rmIP.trim();
        }
        this.rmIP = rmIP;
    }

    /**
     * @return Returns the rmPort.
     */
    public String getRmPort() {
        return rmPort;
    }

    /**
     * @param rmPort
     *            The rmPort to set.
     */
    public void setRmPort(String rmPort) {
        this.rmPort = rmPort;
        // A padded port such as " 8080 " would fail Integer.parseInt in validatePort, so it is
        // trimmed here first.
        if (this.rmPort != null) {
            this.rmPort = this.rmPort.trim();
        }
    }

    /**
     * @return the headend
     */
    public Headend getHeadend() {
        return headend;
    }

    /**
     * @return the backofficeIP
     */
    public String getBackOfficeIP() {
        return backOfficeIP;
    }

    /**
     * @param backOfficeIP
     *            the backofficeIP to set
     */
    public void setBackOfficeIP(String backOfficeIP) {
        // Trimmed before storing, so CommonUtils.isValidIPAddress sees the address without
        // surrounding spaces.
        if (backOfficeIP != null) {
            backOfficeIP = backOfficeIP.trim();
        }

        this.backOfficeIP = backOfficeIP;
    }

    /**
     * @return the backofficePort
     */
    public String getBackOfficePort() {
        return backOfficePort;
    }

    /**
     * @param backOfficePort
     *            the backofficePort to set
     */
    public void setBackOfficePort(String backOfficePort) {
        this.backOfficePort = backOfficePort;
        if (this.backOfficePort != null) {
            this.backOfficePort = this.backOfficePort.trim();
        }
    }

    /**
     * @return the exportAttempts
     */
    public String getExportAttempts() {
        return exportAttempts;
    }

    /**
     * @param exportAttempts
     *            the exportAttempts to set
     */
    public void setExportAttempts(String exportAttempts) {
        this.exportAttempts = exportAttempts;
        // Stored trimmed so " 5 " parses; the value must later fit Byte.parseByte in
        // setModelFromForm and loadValuesIntoModel.
        if (this.exportAttempts != null) {
            this.exportAttempts = this.exportAttempts.trim();
        }
    }

    /**
     * @return the exportAttemptsInterval
     */
    public String getExportAttemptsInterval() {
        return exportAttemptsInterval;
    }

    /**
     * @param exportAttemptsInterval
     *            the exportAttemptsInterval to set
     */
    public void setExportAttemptsInterval(String exportAttemptsInterval) {
        this.exportAttemptsInterval = exportAttemptsInterval;
        if (this.exportAttemptsInterval != null) {
            this.exportAttemptsInterval = this.exportAttemptsInterval.trim();
        }
    }

    /**
     * @return the packageUrl.
     */
    public String getPackageUrl() {
        return packageUrl;
    }

    /**
     * @param packageUrl
     *            The packageUrl to set.
     */
    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
        if (this.packageUrl != null) {
            this.packageUrl = this.packageUrl.trim();
        }
    }

    /**
     * @return Returns the rm.
     */
    public Rm getRmModel() {
        return rmModel;
    }

    /**
     * @param rmModel
     *            The rm to set.
     */
    public void setRmModel(Rm rmModel) {
        this.rmModel = rmModel;
    }

    /**
     * Builds on the errors from super.validate and runs the checks for one action chosen by
     * mapping.getParameter(). The stored RM is looked up by rmId first and is null for an RM not
     * yet saved. Any exception thrown along the way, including an RCSException from a helper, is
     * logged as fatal, and the errors gathered before it are returned.
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        Log.debug("Validating the data.......");
        ActionErrors actionErrors = super.validate(mapping, request);
        Log.debug("Parameter:" + mapping.getParameter());
        try {
            Rm rm = RCSHelperFactory.getHelperFactory().getRmHelper().findById(rmId);
            // Deletion is refused while the RM is online or requested online, or while rights or
            // recording rules refer to it; each check adds its own message, so one request can
            // show all three. Nothing is checked when no stored RM is found.
            if (mapping.getParameter().equalsIgnoreCase("deleteRM")) {
                if (rm != null) {
                    if (rm.isOperationalStateOnline() || rm.isRequestedStateOnline()) {
                        actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.delete.fail.online"));
                    }
                    // check for rights
                    if (isRightExistsForRm(rm.getRmId())) {
                        actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
                                "rm.delete.fail.right.exists"));
                    }

                    // check for recording rules
                    if (isRuleExistsForRm(rm.getRmId())) {
                        actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
                                "rm.delete.fail.rule.exists"));
                    }
                }

            } else if (mapping.getParameter().equalsIgnoreCase("updateRM")) {
                // validateCommonFields collects into its own ActionErrors, and add merges those
                // messages into the running list.
                actionErrors.add(validateCommonFields(rm));

                // check if the headend changed. If yes add error messages.
                if (!rm.getHeadend().getHeadendId().equalsIgnoreCase(getHeadendId().trim())) {
                    if (isRightExistsForRm(rm.getRmId())) {
                        actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
                                "rm.guideregion.change.fail.right.exists"));
                    }

                    List<RmLineup> rmLineupList = RCSHelperFactory.getHelperFactory().getRmLineupHelper().findByRmId(
                            this.getRmId());
                    if (rmLineupList != null && rmLineupList.size() > 0) {
                        actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
                                "rm.guideregion.change.fail.channel.exists"));
                    }
                }
                // On failure the page is shown again, so the cluster list is rebuilt from stored
                // mirrors and the node fields are cleared.
                if (actionErrors.size() > 0) {
                    loadMirrorRms(false);
                    resetRmNodeModel();
                }

                // Any error forces the requested state back to 0, and that adds one more message.
                // Example: two field errors with reqState 1 end with reqState 0 and three
                // messages.
                if (actionErrors.size() > 0 && reqState != 0) {
                    setReqState(0);
                    actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
                            "rm.requestedState.changedToOffline"));
                }

            } else if (mapping.getParameter().equalsIgnoreCase("saveRM")) {
                actionErrors.add(validateCommonFields(rm));
                if (actionErrors.size() > 0) {
                    // Requested State ONLINE is not allowed because the RM is not valid.
                    // set the requested state to OFFLINE and alert the user with error message.

                    if (reqState != 0) {
                        setReqState(0);
                        actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
                                "rm.requestedState.changedToOffline"));
                    }
                }
            }
            // Rm clustering
            else if (mapping.getParameter().equalsIgnoreCase("saveMirrorRM")) {
                // Mirror node checks use the rmNode fields for name, address and port and the main
                // form fields for everything else.
                actionErrors.add(validateMirrorRmCommonFields(rm));
                if (actionErrors.size() > 0) {
                    loadMirrorRms(false);
                }

                // The condition reads the form's reqState, while the value set to 0 is the node's
                // requested state.
                if (actionErrors.size() > 0 && reqState != 0) {
                    setRmNodeReqState(0);
                    actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
                            "rm.requestedState.changedToOffline"));
                }
            } else if (mapping.getParameter().equalsIgnoreCase("updateMirrorRM")) {
                // loadMirrorRms(true) must run before resetRmNodeModel: it copies the entered node
                // values into the matching cluster row and compares against rmNodeId. Clearing the
                // fields first would lose those values and leave rmNodeId null for that
                // comparison.
                actionErrors.add(validateMirrorRmCommonFields(rm));
                if (actionErrors.size() > 0) {
                    loadMirrorRms(true);
                    resetRmNodeModel();
                }

                if (actionErrors.size() > 0 && reqState != 0) {
                    setRmNodeReqState(0);
                    actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
                            "rm.requestedState.changedToOffline"));
                }
            }
        } catch (Exception rex) {
            Log.fatal("Error while validating", rex);
        }
        return actionErrors;
    }

    /**
     * Delegates to the right-RM map helper; validate uses the result to block deletion or a
     * headend change.
     */
    private boolean isRightExistsForRm(Long rmId) {
        return RCSHelperFactory.getHelperFactory().getRightRmMapHelper().isRightExistsForRm(rmId);
    }

    /**
     * Delegates to the recording rules helper; validate uses it only for the delete action.
     */
    private boolean isRuleExistsForRm(Long rmId) {
        return RCSHelperFactory.getHelperFactory().getRecordingRulesHelper().isRuleExistsForRm(rmId);
    }

    /**
     * Checks every main RM field and collects all failures instead of stopping at the first one,
     * so the user sees each problem at once. Database checks (duplicate name, duplicate IP and
     * port, RM type change) use getRmId() so the RM's own stored row is not counted as a clash.
     * The maintenance window is checked only when a headend id is present.
     */
    private ActionErrors validateCommonFields(Rm rm) throws RCSException {
        ActionErrors actionErrors = new ActionErrors();

        if (this.getRmName() != null && !this.getRmName().isEmpty()) {
            if (RCSHelperFactory.getHelperFactory().getRmHelper().isRmExists(this.getRmId(), this.getRmName())) {
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.duplicateRmTitle"));
            }
        }

        if (this.getRmName() == null || this.getRmName().isEmpty()) {
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.emptyname"));
        }
        // The IP and port results are kept because the duplicate IP and port check below parses
        // the port and may only run when both are valid.
        boolean isValidPort = validatePort(this.getRmPort(), actionErrors, "rm.error.port", "rm.error.port.range");
        boolean isValidIp = validateIpAddress(this.getRmIP(), actionErrors, "rm.error.ip", "rm.error.ip.format");
        if (isValidIp && isValidPort) {
            // Long.parseLong cannot fail here because validatePort returned true only for a number
            // from 1024 to 65535.
            if (RCSHelperFactory.getHelperFactory().getRmHelper()
                    .isIPPortExists(this.getRmId(), this.getRmIP(), Long.parseLong(this.getRmPort()))) {
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.ip.port.duplicate"));
            }
        }
        validateIpAddress(this.getBackOfficeIP(), actionErrors, "rm.error.backofficeip", "rm.error.backofficeip.format");
        validatePort(this.getBackOfficePort(), actionErrors, "rm.error.backofficeport", "rm.error.backofficeport.range");
        try {
            // Export attempts must be 0 to 127, which also fits Byte.parseByte in
            // setModelFromForm. Example: "128" gives the range message; "abc", empty or null
            // throws and gives the format message.
            int val = Integer.parseInt(this.getExportAttempts());
            if (val < 0 || val > 127) {
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.exportattempts.range"));
            }
        } catch (Exception e) {
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.exportattempts"));
        }
        try {
            // The export interval must be 0 to 65535. Example: "70000" gives the range message; ""
            // fails to parse and gives the format message.
            int val = Integer.parseInt(this.getExportAttemptsInterval());
            if (val < 0 || val > 65535) {
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.exportinterval.range"));
            }
        } catch (Exception e) {
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.exportinterval"));
        }
        validateRMTimelimits(actionErrors);
        if (this.getHeadendId() == null || this.getHeadendId().isEmpty()) {
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.headend"));
        }
        // Runs for both new and stored RMs; the helper decides from the id and the entered type
        // whether the change is allowed.
        if (!RCSHelperFactory.getHelperFactory().getRmHelper().canChangeRMType(this.getRmId(), this.getRmType())) {
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.rmTypeChange.l2v"));
        }

        // The window is validated in the headend's time zone, so it is skipped when no headend is
        // chosen; the empty-headend message above already covers that case.
        if (StringUtils.isNotBlank(this.getHeadendId())) {
            validateMaintenanceWindow(rm, actionErrors);
        }

        return actionErrors;
    }

    // Rm clustering
    private ActionErrors validateMirrorRmCommonFields(Rm rm) throws RCSException {
        ActionErrors actionErrors = new ActionErrors();

        // A node with no id yet is passed to the duplicate checks as -1 instead of null.
        long localRmId = this.getRmNodeId() == null ? -1 : this.getRmNodeId().longValue();
        if (this.getRmNodeName() != null && !this.getRmNodeName().isEmpty()) {
            if (RCSHelperFactory.getHelperFactory().getRmHelper().isRmExists(localRmId, this.getRmNodeName())) {
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.duplicateRmTitle"));
            }
        }

        if (this.getRmNodeName() == null || this.getRmNodeName().isEmpty()) {
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.emptyname"));
        }
        boolean isValidPort = validatePort(this.getRmNodePort(), actionErrors, "rm.error.port", "rm.error.port.range");
        boolean isValidIp = validateIpAddress(this.getRmNodeIP(), actionErrors, "rm.error.ip", "rm.error.ip.format");
        if (isValidIp && isValidPort) {
            if (RCSHelperFactory.getHelperFactory().getRmHelper()
                    .isIPPortExists(localRmId, this.getRmNodeIP(), Long.parseLong(this.getRmNodePort()))) {
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.ip.port.duplicate"));
            }
        }
        // Unlike the main RM checks, there is no RM type change check here. The back office,
        // export and time fields are the main form's values, which setRmNodeModelFromForm takes
        // from the parent anyway.
        validateIpAddress(this.getBackOfficeIP(), actionErrors, "rm.error.backofficeip", "rm.error.backofficeip.format");
        validatePort(this.getBackOfficePort(), actionErrors, "rm.error.backofficeport", "rm.error.backofficeport.range");
        try {
            int val = Integer.parseInt(this.getExportAttempts());
            if (val < 0 || val > 127) {
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.exportattempts.range"));
            }
        } catch (Exception e) {
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.exportattempts"));
        }
        try {
            int val = Integer.parseInt(this.getExportAttemptsInterval());
            if (val < 0 || val > 65535) {
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.exportinterval.range"));
            }
        } catch (Exception e) {
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.exportinterval"));
        }
        validateRMTimelimits(actionErrors);
        if (this.getHeadendId() == null || this.getHeadendId().isEmpty()) {
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.headend"));
        }

        // The stored RM passed on here is the one found by rmId, so its operational state decides
        // how the window is checked.
        if (StringUtils.isNotBlank(this.getHeadendId())) {
            validateMaintenanceWindow(rm, actionErrors);
        }

        return actionErrors;
    }

    /**
     * Returns false and adds exactly one message: the first key for null or empty text, the second
     * when CommonUtils.isValidIPAddress rejects it. Only true lets callers use the address in the
     * duplicate check.
     */
    private boolean validateIpAddress(String ipAddressString, ActionErrors actionErrors, String ipErrorMessage,
            String ipFormatErrorMessage) {
        if (ipAddressString == null || ipAddressString.isEmpty()) {
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(ipErrorMessage));
            return false;
        } else if (!CommonUtils.isValidIPAddress(ipAddressString)) {
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(ipFormatErrorMessage));
            return false;
        }
        return true;
    }

    /**
     * Accepts only integers from 1024 to 65535. The first key is added for a number outside that
     * range, such as "80"; the second for text that does not parse, including null, empty or
     * "http". Example: "8080" returns true with no message.
     */
    private boolean validatePort(String portString, ActionErrors actionErrors, String portErrorMessage,
            String portValidateErrorMessage) {
        try {
            int portIntValue = Integer.parseInt(portString);
            if (portIntValue < 1024 || portIntValue > 65535) {
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(portErrorMessage));
                return false;
            }
        } catch (Exception e) {
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(portValidateErrorMessage));
            return false;
        }
        return true;
    }

    /**
     * Each of the three values has a single message key, used for null, unparsable and
     * out-of-range alike. The preprovisioning interval must be positive, while both blackout
     * values may be 0. Example: "0" fails for preprovisioning but passes for startBlackout.
     */
    private void validateRMTimelimits(ActionErrors actionErrors) {
        if (this.preprovisioningInterval == null) {
            actionErrors
                    .add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.preprovisioningInterval"));
        } else {
            try {
                int val = Integer.parseInt(preprovisioningInterval);
                if (val <= 0) {
                    actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
                            "rm.error.preprovisioningInterval"));
                }
            } catch (Exception e) {
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
                        "rm.error.preprovisioningInterval"));
            }
        }
        if (this.startBlackout == null) {
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.startBlackoutInterval"));
        } else {
            try {
                int val = Integer.parseInt(startBlackout);
                if ((val < 0)) {
                    actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
                            "rm.error.startBlackoutInterval"));
                }
            } catch (Exception e) {
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.startBlackoutInterval"));
            }
        }
        if (this.stopBlackout == null) {
            actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.stopBlackoutInterval"));
        } else {
            try {
                int val = Integer.parseInt(stopBlackout);
                if ((val < 0)) {
                    actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(
                            "rm.error.stopBlackoutInterval"));
                }
            } catch (Exception e) {
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("rm.error.stopBlackoutInterval"));
            }
        }
    }

    /**
     * The headend is loaded by headendId only while the field is still null, so later changes to
     * headendId on the same form instance do not reload it. An invalid headend time zone falls
     * back to "UTC" before the DTO validates.
     */
    private void validateMaintenanceWindow(Rm rm, ActionErrors actionErrors) {
        if (headend == null) {
            headend = getHelperFactory().getHeadendHelper().findById(getHeadendId());
        }
        String timezone = headend.getTimeZone();
        if (!CommonUtils.isValidTimeZone(timezone)) {
            timezone = "UTC";
        }
        maintenanceWindow.setTimezoneId(timezone);
        // A new RM (rm null) counts as state 1 and gets the full window check. State 2 checks only
        // a changed duration. Any other state adds no window errors.
        int operationalState = 1;
        if (rm != null) {
            operationalState = rm.getOperationalState();
        }
        ArrayList<String> validationErrMsgList = null;
        if (operationalState == 1) {
            validationErrMsgList = maintenanceWindow.validateMaintenanceWindow();
        } else if (operationalState == 2) {
            // only a change of the duration is validated here
            Set<MaintenanceWindow> maintenanceWindowSet = rm.getMaintenanceWindowSet();
            if (maintenanceWindowSet != null && maintenanceWindowSet.size() > 0) {
                // Compares with the first stored window in the set's iteration order; a new
                // duration check runs only when the duration differs.
                MaintenanceWindow rmWindow = maintenanceWindowSet.iterator().next();
                long originalDuration = rmWindow.getDuration();
                if (originalDuration != maintenanceWindow.getDuration()) {
                    validationErrMsgList = maintenanceWindow.validateDurationChange();
                }
            }

        }
        if (validationErrMsgList != null) {
            Iterator<String> errorMessageIterator = validationErrMsgList.iterator();

            while (errorMessageIterator.hasNext()) {
                String errorMessageKey = errorMessageIterator.next();
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(errorMessageKey));
            }
        }
        // Detaches the cached headend from the current Hibernate session, so that session no
        // longer tracks later changes to that object.
        getHelperFactory().getHibernateHelper().getSession().evict(headend);
    }

    /**
     * Copies rmModel into the display fields: numbers become strings and the IP addresses are
     * trimmed. The version falls back to the unknown message when it is blank. The maintenance
     * window and the cluster flags are then derived from the same model. Nothing changes when
     * rmModel is null.
     */
    public void setFormFromModel() {
        com.sysavio.tstv.rcs.model.Rm rm = this.getRmModel();
        Log.debug("Validating form...");
        if (rm != null) {
            Log.debug("RmID in form: " + rm.getRmId());
            this.rmId = rm.getRmId();
            this.rmName = rm.getName();
            this.rmIP = rm.getIpAddress().trim();
            this.headendId = rm.getHeadend().getHeadendId();
            this.backOfficeIP = rm.getBackOfficeIpAddress().trim();
            this.rmPort = rm.getPort().toString();
            this.backOfficePort = rm.getBackOfficePort().toString();
            this.exportAttempts = rm.getExportAttempts().toString();
            this.exportAttemptsInterval = rm.getExportAttemptsInterval().toString();
            this.packageUrl = (String) rm.getPackagerUrl();
            this.rmType = rm.getRmType();
            this.version = rm.getVersion();
            this.preprovisioningInterval = rm.getPreProvisioningInterval().toString();
            this.reqState = rm.getRequestedState();
            this.operState = rm.getOperationalState();
            if (StringUtils.isBlank(version)) {
                this.version = CommonUtils.getMessage("version.unknown");
            }
            this.startBlackout = rm.getStartBlackout().toString();
            this.stopBlackout = rm.getStopBlackout().toString();
            this.stopSupported = rm.getStopSupported();
            setMaintenanceWindowFromModel(rm);
            verifyAndSetRMClusterOperRequestState();
        }
    }

    /**
     * Updates the form object from the parent of the RM node model. This is used for updating a mirror rm node entry
     * back to database.
     */
    public void setFormFromRmNodeModel() {
        // Here rmModel is a mirror node, so the main fields come from its parent RM and the node
        // fields are cleared. The cluster flags are still computed from rmModel itself, that is,
        // the node and its own mirror set.
        com.sysavio.tstv.rcs.model.Rm rm = this.getRmModel();
        Log.debug("Validating form...");
        if (rm != null) {
            Log.debug("RmID in form: " + rm.getRmId());
            this.rmId = rm.getParentRm().getRmId();
            this.rmName = rm.getParentRm().getName();
            this.rmIP = rm.getParentRm().getIpAddress().trim();
            this.headendId = rm.getParentRm().getHeadend().getHeadendId();
            this.backOfficeIP = rm.getParentRm().getBackOfficeIpAddress().trim();
            this.rmPort = rm.getParentRm().getPort().toString();
            this.backOfficePort = rm.getParentRm().getBackOfficePort().toString();
            this.exportAttempts = rm.getParentRm().getExportAttempts().toString();
            this.exportAttemptsInterval = rm.getParentRm().getExportAttemptsInterval().toString();
            this.packageUrl = (String) rm.getParentRm().getPackagerUrl();
            this.rmType = rm.getParentRm().getRmType();
            this.version = rm.getParentRm().getVersion();
            this.preprovisioningInterval = rm.getParentRm().getPreProvisioningInterval().toString();
            this.reqState = rm.getParentRm().getRequestedState();
            this.operState = rm.getParentRm().getOperationalState();
            if (StringUtils.isBlank(version)) {
                this.version = CommonUtils.getMessage("version.unknown");
            }
            this.startBlackout = rm.getParentRm().getStartBlackout().toString();
            this.stopBlackout = rm.getParentRm().getStopBlackout().toString();
            this.stopSupported = rm.getParentRm().getStopSupported();

            // Reset mirror RM model fields
            resetRmNodeModel();

            setMaintenanceWindowFromModel(rm.getParentRm());
            verifyAndSetRMClusterOperRequestState();
        }
    }

    /**
     * Indicate if any of the rm in rm cluster group are in ONLINE or Requested ONLINE state.
     */
    private void verifyAndSetRMClusterOperRequestState() {
        // Both flags start at 0 each time, so a value from an earlier model never remains.
        rmClusterOperState = 0;
        rmClusterReqState = 0;

        com.sysavio.tstv.rcs.model.Rm rm = this.getRmModel();
        // Nothing is set when the mirror set is null, even if the RM itself is online. The RM is
        // checked before its mirrors, and the first match returns. Operationally online wins over
        // requested online for the same RM, so at most one flag becomes 1. Example: RM offline but
        // requested online, mirror operationally online gives rmClusterReqState 1 and
        // rmClusterOperState 0.
        if (rm != null && rm.getMirrorRm() != null) {
            if (rm.isOperationalStateOnline()) {
                rmClusterOperState = 1;
                return;
            } else if (rm.isRequestedStateOnline()) {
                rmClusterReqState = 1;
                return;
            }

            Set<com.sysavio.tstv.rcs.model.Rm> mirrorRMs = rm.getMirrorRm();
            for (com.sysavio.tstv.rcs.model.Rm mirrorRm : mirrorRMs) {
                if (mirrorRm.isOperationalStateOnline()) {
                    rmClusterOperState = 1;
                    return;
                } else if (mirrorRm.isRequestedStateOnline()) {
                    rmClusterReqState = 1;
                    return;
                }
            }
        }
    }

    /**
     * Uses the first element of the window set in its iteration order, or null when the set is
     * null or empty. The time zone is the headend's, or "UTC" when the RM has no headend.
     */
    private void setMaintenanceWindowFromModel(com.sysavio.tstv.rcs.model.Rm rm) {
        Set<com.sysavio.tstv.rcs.model.MaintenanceWindow> rmWindowSet = rm.getMaintenanceWindowSet();
        com.sysavio.tstv.rcs.model.MaintenanceWindow rmWindow = null;
        if (rmWindowSet != null && rmWindowSet.size() > 0) {
            rmWindow = (com.sysavio.tstv.rcs.model.MaintenanceWindow) rmWindowSet.toArray()[0];
        }
        if (rm.getHeadend() != null) {
            maintenanceWindow = new MaintenanceWindowDto(rmWindow, rm.getHeadend().getTimeZone());
        } else {
            maintenanceWindow = new MaintenanceWindowDto(rmWindow, "UTC");
        }
    }

    /**
     * Updates an existing Rm in place, keeping its other properties, and sets its id from the
     * form; a null rm is ignored.
     */
    public void loadValuesIntoRm(com.sysavio.tstv.rcs.model.Rm rm) {
        if (rm != null) {
            rm.setRmId(this.getRmId());
            loadValuesIntoModel(rm);
        }
    }

    /**
     * Every numeric string is parsed here, so an unvalidated value throws NumberFormatException.
     * The headend is loaded in full through the helper rather than built from its id. Unlike
     * setModelFromForm, forceReset is not copied. The updated rm becomes rmModel.
     */
    private void loadValuesIntoModel(com.sysavio.tstv.rcs.model.Rm rm) {
        rm.setName(this.rmName);
        rm.setIpAddress(this.rmIP.trim());
        rm.setPort(Long.parseLong(this.rmPort));
        rm.setOperationalState(operState);
        Headend he = getHelperFactory().getHeadendHelper().findById(this.headendId);
        rm.setHeadend(he);
        rm.setRequestedState(this.reqState);
        rm.setBackOfficeIpAddress(this.backOfficeIP.trim());
        rm.setBackOfficePort(Integer.parseInt(this.backOfficePort));
        rm.setExportAttempts(Byte.parseByte(this.exportAttempts));
        rm.setExportAttemptsInterval(Integer.parseInt(this.exportAttemptsInterval));
        rm.setPackagerUrl(this.packageUrl);
        rm.setRmType(this.rmType);
        rm.setPreProvisioningInterval(Integer.parseInt(this.preprovisioningInterval));
        rm.setStartBlackout(Integer.parseInt(this.startBlackout));
        rm.setStopBlackout(Integer.parseInt(this.stopBlackout));
        rm.setStopSupported(this.stopSupported);
        this.rmModel = rm;
    }

    /**
     * @see com.sysavio.tstv.rcs.form.BaseForm#setModelFromForm()
     */
    public void setModelFromForm() {

        // Always builds a new Rm, whose headend carries only the id; the parsing expects values
        // that validate accepted, since exportAttempts must fit in a byte.
        com.sysavio.tstv.rcs.model.Rm rm = new com.sysavio.tstv.rcs.model.Rm();

        Log.debug("RmID in form model: " + rmId);
        Log.debug("this.requestedState" + this.reqState);
        rm.setRmId(rmId);
        rm.setName(rmName);
        rm.setIpAddress(rmIP.trim());
        rm.setPort(Long.parseLong(rmPort));
        rm.setOperationalState(operState);
        rm.setHeadend(new Headend(headendId));
        rm.setRequestedState(reqState);
        rm.setBackOfficeIpAddress(backOfficeIP.trim());
        rm.setBackOfficePort(Integer.parseInt(backOfficePort));
        rm.setExportAttempts(Byte.parseByte(exportAttempts));
        rm.setExportAttemptsInterval(Integer.parseInt(exportAttemptsInterval));
        rm.setPackagerUrl(packageUrl);
        rm.setRmType(rmType);
        rm.setForceReset(forceReset);
        rm.setPreProvisioningInterval(Integer.parseInt(preprovisioningInterval));
        rm.setStartBlackout(Integer.parseInt(startBlackout));
        rm.setStopBlackout(Integer.parseInt(stopBlackout));
        rm.setStopSupported(stopSupported);
        this.rmModel = rm;
    }

    public void setRmNodeModelFromForm(com.sysavio.tstv.rcs.model.Rm parentRm) {

        // Name, address, port, states and id come from the node fields; the headend and all
        // remaining settings come from parentRm, so a mirror always matches its parent's
        // configuration. A null packager URL becomes an empty string.
        com.sysavio.tstv.rcs.model.Rm rm = new com.sysavio.tstv.rcs.model.Rm();

        Log.debug("Rm Node - RmID in form model: " + rmNodeId);
        Log.debug("Rm Node - this.requestedState" + this.rmNodeReqState);

        rm.setRmId(rmNodeId);
        rm.setName(rmNodeName);
        rm.setIpAddress(rmNodeIP.trim());
        rm.setPort(Long.parseLong(rmNodePort));
        rm.setOperationalState(rmNodeOperState);
        rm.setHeadend(new Headend(parentRm.getHeadend().getHeadendId()));
        rm.setRequestedState(rmNodeReqState);

        // Copy parent rm information into mirror.
        rm.setBackOfficeIpAddress(parentRm.getBackOfficeIpAddress().trim());
        rm.setBackOfficePort(parentRm.getBackOfficePort());
        rm.setExportAttempts(parentRm.getExportAttempts());
        rm.setExportAttemptsInterval(parentRm.getExportAttemptsInterval());
        rm.setPackagerUrl(parentRm.getPackagerUrl() == null ? "" : parentRm.getPackagerUrl());
        rm.setRmType(parentRm.getRmType());
        rm.setForceReset(parentRm.getForceReset());
        rm.setPreProvisioningInterval(parentRm.getPreProvisioningInterval());
        rm.setStartBlackout(parentRm.getStartBlackout());
        rm.setStopBlackout(parentRm.getStopBlackout());
        rm.setStopSupported(parentRm.getStopSupported());

        // Associate parent Rm with Mirror.
        rm.setParentRm(parentRm);
        this.rmModel = rm;
    }

    /**
     * @return the preprovisioningInterval
     */
    public String getPreprovisioningInterval() {
        return preprovisioningInterval;
    }

    /**
     * @param preprovisioningInterval
     *            the preprovisioningInterval to set
     */
    public void setPreprovisioningInterval(String preprovisioningInterval) {
        this.preprovisioningInterval = preprovisioningInterval;
        if (this.preprovisioningInterval != null) {
            this.preprovisioningInterval = this.preprovisioningInterval.trim();
        }
    }

    /**
     * @return the rmCluster
     */
    public List<RmCluster> getRmCluster() {
        // Created on first access, so callers and loadMirrorRms can clear or add to the list
        // without a null check.
        if (rmCluster == null) {
            rmCluster = new ArrayList<RmCluster>();
        }
        return rmCluster;
    }

    /**
     * @return the rmNodeName
     */
    public String getRmNodeName() {
        return rmNodeName;
    }

    /**
     * @param rmNodeName
     *            the rmNodeName to set
     */
    public void setRmNodeName(String rmNodeName) {
        this.rmNodeName = rmNodeName;
    }

    /**
     * @return the rmNodeIP
     */
    public String getRmNodeIP() {
        return rmNodeIP;
    }

    /**
     * @param rmNodeIP
     *            the rmNodeIP to set
     */
    public void setRmNodeIP(String rmNodeIP) {
        this.rmNodeIP = rmNodeIP;
    }

    /**
     * @return the rmNodePort
     */
    public String getRmNodePort() {
        return rmNodePort;
    }

    /**
     * @param rmNodePort
     *            the rmNodePort to set
     */
    public void setRmNodePort(String rmNodePort) {
        this.rmNodePort = rmNodePort;
    }

    /**
     * @return the rmNodeOperState
     */
    public int getRmNodeOperState() {
        return rmNodeOperState;
    }

    /**
     * @param rmNodeOperState
     *            the rmNodeOperState to set
     */
    public void setRmNodeOperState(int rmNodeOperState) {
        this.rmNodeOperState = rmNodeOperState;
    }

    /**
     * @return the rmNodeReqState
     */
    public int getRmNodeReqState() {
        return rmNodeReqState;
    }

    /**
     * @param rmNodeReqState
     *            the rmNodeReqState to set
     */
    public void setRmNodeReqState(int rmNodeReqState) {
        this.rmNodeReqState = rmNodeReqState;
    }

    /**
     * @return the rmNodeId
     */
    public Long getRmNodeId() {
        return rmNodeId;
    }

    /**
     * @param rmNodeId
     *            the rmNodeId to set
     */
    public void setRmNodeId(Long rmNodeId) {
        this.rmNodeId = rmNodeId;
    }

    /**
     * @return the rmClusterOperState
     */
    public int getRmClusterOperState() {
        return rmClusterOperState;
    }

    /**
     * @param rmClusterOperState
     *            the rmClusterOperState to set
     */
    public void setRmClusterOperState(int rmClusterOperState) {
        this.rmClusterOperState = rmClusterOperState;
    }

    /**
     * @return the rmClusterReqState
     */
    public int getRmClusterReqState() {
        return rmClusterReqState;
    }

    /**
     * @param rmClusterReqState
     *            the rmClusterReqState to set
     */
    public void setRmClusterReqState(int rmClusterReqState) {
        this.rmClusterReqState = rmClusterReqState;
    }

    /**
     * Restores the node fields to their initial values. validate and setFormFromRmNodeModel call
     * it so that a form shown again starts with an empty node entry.
     */
    public void resetRmNodeModel() {
        this.rmNodeId = null;
        this.rmNodeName = "";
        this.rmNodeIP = "";
        this.rmNodePort = "";
        this.rmNodeOperState = 0;
        this.rmNodeReqState = 0;
    }

    /**
     * Retrieves the list of mirror RMs associated to current RM and populates the rm cluster UI object.
     * @param retainUserEnteredValues
     *            keep the values entered for the current rm node instead of the stored ones
     * @throws RCSException
     */
    private void loadMirrorRms(boolean retainUserEnteredValues) throws RCSException {

        // Clears and rebuilds rmCluster from the mirrors stored for rmId. When
        // retainUserEnteredValues is true, the row whose id equals rmNodeId shows the entered node
        // values instead of the stored ones, so rmNodeId must be set because it is unboxed for the
        // comparison.
        List<com.sysavio.tstv.rcs.model.Rm> mirrorRms = RCSHelperFactory.getHelperFactory().getRmHelper()
                .getAllMirrorRms(rmId);

        getRmCluster().clear();
        for (com.sysavio.tstv.rcs.model.Rm mirrorRm : mirrorRms) {
            RmCluster mirrorRmNode = new RmCluster();

            if (retainUserEnteredValues && mirrorRm.getRmId().longValue() == this.rmNodeId.longValue()) {
                mirrorRmNode.setMirrorRmId(this.rmNodeId);
                mirrorRmNode.setMirrorRmName(this.rmNodeName);
                mirrorRmNode.setMirrorRmIP(this.rmNodeIP);
                mirrorRmNode.setMirrorRmPort(this.rmNodePort);
                mirrorRmNode.setMirrorRmOperState(this.rmNodeOperState);
                mirrorRmNode.setMirrorRmReqState(this.rmNodeReqState);
            } else {
                mirrorRmNode.setMirrorRmId(mirrorRm.getRmId());
                mirrorRmNode.setMirrorRmName(mirrorRm.getName());
                mirrorRmNode.setMirrorRmIP(mirrorRm.getIpAddress());
                mirrorRmNode.setMirrorRmPort(mirrorRm.getPort().toString());
                mirrorRmNode.setMirrorRmOperState(mirrorRm.getOperationalState());
                mirrorRmNode.setMirrorRmReqState(mirrorRm.getRequestedState());
            }

            // The version always comes from the stored mirror, even for the row showing entered
            // values. Null or empty becomes the unknown message, while text of only spaces is kept
            // as is, unlike the blank check in setFormFromModel.
            if (mirrorRm.getVersion() != null && !"".equals(mirrorRm.getVersion())) {
                mirrorRmNode.setMirrorRmVersion(mirrorRm.getVersion());
            } else {
                mirrorRmNode.setMirrorRmVersion(CommonUtils.getMessage("version.unknown"));
            }

            getRmCluster().add(mirrorRmNode);
        }
    }

}
