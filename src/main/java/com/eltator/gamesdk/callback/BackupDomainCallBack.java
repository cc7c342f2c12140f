/*
 * Result of loading backup domains: an error code with a message, or the parsed BackupDomainBean.
 */
package com.eltator.gamesdk.callback;

import com.eltator.gamesdk.net.model.BackupDomainBean;

public interface BackupDomainCallBack {
    void initBackupDomainError(int code, String msg);

    void initBackupDomainSucc(BackupDomainBean backupDomainBean);
}
