package com.sysavio.tstv.rcs.helper;

import static com.sysavio.tstv.rcs.DbTestSupport.execute;
import static com.sysavio.tstv.rcs.DbTestSupport.queryValue;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.tstv.rcs.form.ContractDocSummary;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.Contract;
import com.sysavio.tstv.rcs.util.OptionItem;

/** The contract helper with documents, and the list of rules a recording may be approved under. */
public class ContractAndRuleListHelperTest {

    private Session session;

    @BeforeClass
    public static void startUp() throws Exception {
        HelperTestStartup.start();
        execute("insert into copyright_holder (copyright_holder_id, name) values (1, 'CH1')");
        execute("insert into headend (headend_id, headend_name) values ('HE1', 'Headend 1')");
        execute("insert into rm (rm_id, name, headend_id, is_deleted) values (1, 'RM1', 'HE1', 0), (2, 'RM2', 'HE1', 0)");
    }

    @Before
    public void openSession() {
        session = RCSHelperFactory.getHelperFactory().getHibernateHelper().openNewSession("admin");
        session.beginTransaction();
    }

    @After
    public void closeSession() {
        RCSHelperFactory.getHelperFactory().getHibernateHelper().closeSession(session);
    }

    @Test
    public void theRulesNotAutoApprovedAreListedOnceByNameWhateverTheCase() throws Exception {
        // Of these rules, the expected list keeps only rules 1 and 2: rule 3 has auto_approve 1
        // and rule 4 has state 2.
        execute("insert into recording_rules (rule_id, name, state, auto_approve, priority) values"
                + " (1, 'beta', 1, 0, 1), (2, 'Alpha', 1, 0, 1), (3, 'Auto', 1, 1, 1), (4, 'Gone', 2, 0, 1)");
        // Rule 1 is mapped to both RMs but must be listed only once.
        execute("insert into rec_rules_rm_map (rule_id, rm_id) values (1, 1), (1, 2), (2, 2), (3, 1), (4, 1)");
        List<String> names = new ArrayList<String>();
        for (OptionItem item : RCSHelperFactory.getHelperFactory().getApproveRecordingHelper()
                .listNonAutoApproveRecRulesSummary(Arrays.asList(1L, 2L))) {
            names.add(item.getLabel());
        }
        assertEquals(Arrays.asList("Alpha", "beta"), names);
    }

    @Test
    public void aContractIsCreatedWithItsNewDocument() throws Exception {
        // The upload summary carries only a file name, so the file goes in the directory that
        // CONTRACT_DOC_TEMP_DIR names; the nanoTime suffix keeps the names of different runs
        // apart.
        File document = new File(ConfigReader.getConfigProperty("CONTRACT_DOC_TEMP_DIR"), "terms-" + System.nanoTime() + ".txt");
        FileUtils.writeStringToFile(document, "terms", StandardCharsets.UTF_8);
        try {
            Contract contract = new Contract();
            contract.setTitle("Contract A");
            contract.setStatus(1);
            contract.setEffectiveDate(Calendar.getInstance());
            Calendar expiry = Calendar.getInstance();
            expiry.add(Calendar.DAY_OF_MONTH, 30);
            contract.setExpiryDate(expiry);
            // a document uploaded on the contract page
            ContractDocSummary upload = new ContractDocSummary();
            upload.setContractFileName(document.getName());
            RCSHelperFactory.getHelperFactory().getContractHelper().createContract(contract, 1L,
                    new ArrayList<ContractDocSummary>(Arrays.asList(upload)));
            // Commits before the finally block removes the file and before the SQL below reads the
            // tables.
            RCSHelperFactory.getHelperFactory().getHibernateHelper().commit();
        } finally {
            document.delete();
        }
        // The file is gone by now, so the content must come from the contract_document row;
        // convert_from decodes its bytes as UTF-8 to give "terms".
        assertEquals(document.getName() + " terms", queryValue("select d.contract_file_name || ' '"
                + " || convert_from(d.contract_file, 'UTF8') from contract_document d join contract c using (contract_id)"
                + " where c.title = 'Contract A'"));
    }
}
