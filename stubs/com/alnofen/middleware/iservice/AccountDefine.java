// Stand-in for the account definitions of the TV middleware's account service (not available here):
// the account record and the two callbacks that the account SDK (com.utility.account) uses.
package com.alnofen.middleware.iservice;

public final class AccountDefine {

    private AccountDefine() {
    }

    /** One signed-in account as the service hands it out. */
    public static class AccountInfo {
        public String accountid;
        public String nickname;
        public String avatar;

        public AccountInfo() {
        }

        public AccountInfo(String accountid, String nickname, String avatar) {
            this.accountid = accountid;
            this.nickname = nickname;
            this.avatar = avatar;
        }

        @Override
        public String toString() {
            return "AccountInfo{accountid=" + accountid + ", nickname=" + nickname + "}";
        }
    }

    /** Result of a login: 200 when it succeeded, 1 when it failed. */
    public interface LoginCallback {
        void callback(int result);
    }

    /** Login state: 0 no account, 1 accounts changed, 3 logged in. */
    public interface LoginStateCallback {
        void callback(int state);
    }
}
