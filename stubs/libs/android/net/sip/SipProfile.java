// Stand-in for android.net.sip (absent from android-all 15): a SIP account, user name at domain, with its password.
package android.net.sip;

import java.text.ParseException;

public class SipProfile {
    private final String userName;
    private final String domain;
    private final String password;
    private final boolean sendKeepAlive;

    private SipProfile(Builder builder) {
        this.userName = builder.userName;
        this.domain = builder.domain;
        this.password = builder.password;
        this.sendKeepAlive = builder.sendKeepAlive;
    }

    public String getUriString() {
        return "sip:" + userName + "@" + domain;
    }

    public String getSipDomain() {
        return domain;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return getUriString();
    }

    public static class Builder {
        private final String userName;
        private final String domain;
        private String password;
        private boolean sendKeepAlive;

        /** Throws ParseException when the two do not make a sip:user@domain URI. */
        public Builder(String userName, String serverDomain) throws ParseException {
            if (userName == null || userName.isEmpty() || !userName.matches("[^\\s@:;]+")) {
                throw new ParseException("Invalid SIP user name: " + userName, 0);
            }
            if (serverDomain == null || serverDomain.isEmpty() || !serverDomain.matches("[^\\s@;]+")) {
                throw new ParseException("Invalid SIP domain: " + serverDomain, 0);
            }
            this.userName = userName;
            this.domain = serverDomain;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setSendKeepAlive(boolean flag) {
            sendKeepAlive = flag;
            return this;
        }

        public SipProfile build() {
            return new SipProfile(this);
        }
    }
}
