// Try-only stand-in for the EPG provider's FTP server (Apache FtpServer, test scope; not a test):
// serves the folder given as first argument (default /tmp/rcs/ftp) on 127.0.0.1:2121, passive data
// ports 2122-2130, to the user and password of the settings EPG_FTP_USER_ID / EPG_FTP_PASSWORD
// (rcsepg / rcsepg). EpgDataDownloadJob fetches the *.xml files of its subfolder epg (EPG_FTP_FOLDER).
package com.sysavio.tstv.rcs.quartzjob;

import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class EpgFtpServer {
    public static void main(String[] args) throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(2121);
        DataConnectionConfigurationFactory dataFactory = new DataConnectionConfigurationFactory();
        dataFactory.setPassiveAddress("127.0.0.1");
        dataFactory.setPassivePorts("2122-2130");
        listenerFactory.setDataConnectionConfiguration(dataFactory.createDataConnectionConfiguration());
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser user = new BaseUser();
        user.setName("rcsepg");
        user.setPassword("rcsepg");
        user.setHomeDirectory(args.length > 0 ? args[0] : "/tmp/rcs/ftp");
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        serverFactory.getUserManager().save(user);
        serverFactory.createServer().start();
        System.out.println("EPG FTP server on ftp://127.0.0.1:2121, home " + user.getHomeDirectory());
    }
}
