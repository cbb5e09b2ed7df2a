package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * UserAccount is another name for PasswordReset, the record of a logon user in the SecretStore.
 */
final class UserAccount
  extends PasswordReset {

  UserAccount(String opName, String defPwd) {
    super(opName, defPwd);
  }

  UserAccount(RandomAccessFile inf) throws IOException {
    super(inf);
  }
}
