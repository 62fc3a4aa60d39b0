package com.seldevia.message.common.addressFormats;

import com.seldevia.message.common.Util;
import com.seldevia.services.message.internal.IMessageAddressTable;

/**
 * Represents the parsing methods for SMTP Email Address Format
 */
public class SMTPAddressFormat implements IAddressFormat {
    static final int type = 1;

    static final int FRIENDLYNAME = 0;
    static final int MAILUSER = 1;
    static final int PRIMARYDOMAIN = 2;
    static final int SUBDOMAIN = 3;
    static final int NOTHINGLEFT = 4;
    /**
     * Per-instance parse state; it is reset to -1 at the end of each parse so the next parse on
     * this reused instance starts fresh.
     */
    int m_lastTokenEncountered = -1;

    com.seldevia.services.message.internal.IMessageAddressTable m_msgAddrData;

    public void init(IMessageAddressTable addrData) {
        m_msgAddrData = addrData;
    }

    /**
     * Takes an original String array, removes the empty entries and
     * unescapes the remaining ones
     *
     * @param s -- The String array which will be processed
     * @return the processed String Array, or null if s is null
     */
    private String[] removeEmptyStrings(String[] s) {
        // Counts non-empty entries first to size the result, then copies and unescapes them in
        // order; null entries are dropped as well.
        int elementCount = 0;
        if (s == null)
            return null;
        for (int i = 0; i < s.length; i++) {
            if (s[i] != null && s[i].length() != 0)
                elementCount++;
        }
        String[] t = new String[elementCount];
        int tcount = 0;
        for (int i = 0; i < s.length; i++) {
            if (s[i] != null && s[i].length() != 0) {
                t[tcount++] = Util.unescapeString(s[i]);
            }
        }
        return t;
    }

    public void parseEmailAddress() {

        // Splits on double quotes that are not escaped with a backslash
        String DELIM_REGEX = "(?<!\\\\)\"";

        // The lookbehind keeps \" inside a segment, so an escaped quote in a name does not split
        // it.
        String[] tmp = m_msgAddrData.getAddress().split(DELIM_REGEX);

        String[] s = removeEmptyStrings(tmp);

        boolean friendlyNameSet = false;
        boolean mailuserSet = false;
        boolean primaryDomainSet = false;

        // The literal 4 is NOTHINGLEFT; once it is set, remaining segments are skipped.
        for (int i = 0; i < s.length && m_lastTokenEncountered != 4; i++) {
            if (s[i].length() == 0 || s[i].equals("\""))
                continue;
            if (!friendlyNameSet) {
                if (!(s[i].length() > 1 && s[i].charAt(0) == 39 && s[i].charAt(s[i].length() - 1) == 39)) {
                    m_msgAddrData.setFriendlyName(s[i]);
                } else {
                    m_msgAddrData.setFriendlyName(s[i].substring(1, s[i].length() - 1));
                }
                friendlyNameSet = true;
                m_lastTokenEncountered = FRIENDLYNAME;
            } else {
                String[] t = null;
                int position_left_angle;
                int position_right_angle;
                int length = s[i].length();

                position_left_angle = s[i].indexOf("<");
                position_right_angle = s[i].indexOf(">");

                if ((position_left_angle == 0) && (position_right_angle == length - 1)) {
                    t = s[i].substring(1, s[i].length() - 1).split("@");
                    t = removeEmptyStrings(t);
                } else {
                    int position = s[i].indexOf('@');
                    if (position == -1) {
                        // A lone < is skipped, a lone > ends the parse, and the first other token
                        // becomes the mail user after processMailUser.
                        if (s[i].length() == 0 || s[i].equals("\"") || s[i].equals("<")) {
                            continue;
                        } else if (s[i].equals(">")) {
                            m_lastTokenEncountered = NOTHINGLEFT;
                        } else if (!mailuserSet) {
                            String userName = processMailUser(s[i]);
                            if (userName != null && userName.length() != 0) {
                                m_msgAddrData.setMailUser(userName);
                                mailuserSet = true;
                                m_lastTokenEncountered = MAILUSER;
                            }

                        } else if (mailuserSet) {
                            // A workaround the SMTP tokenizer interpreting an
                            // initial as a part of email address
                            if (m_lastTokenEncountered == MAILUSER) {
                                // Only tokens right after the mail user are appended, with /, so
                                // segments ann and B give ann/B; the state stays MAILUSER, so
                                // further tokens append too.
                                String additionalMailUser = processMailUser(s[i]);
                                if (additionalMailUser != null && additionalMailUser.length() != 0) {
                                    StringBuffer sb = new StringBuffer(m_msgAddrData.getMailUser());
                                    sb.append("/").append(additionalMailUser);
                                    m_msgAddrData.setMailUser(sb.toString());
                                }
                            }
                            continue;
                        }
                    } else {
                        t = s[i].split("@");
                    }
                }
                if (t != null) {
                    for (int j = 0; j < t.length; j++) {

                        if (!mailuserSet) {
                            m_msgAddrData.setMailUser(processMailUser(t[j]));
                            mailuserSet = true;
                            m_lastTokenEncountered = MAILUSER;

                        } else if (!primaryDomainSet) {
                            // A dotless domain leaves the flag unset and may be replaced by a
                            // later piece; one dot stores the domain and ends the parse after this
                            // segment; more dots split off the first label, so mail.example.com
                            // gives sub domain mail and primary example.com.
                            int firstPeriodposition = t[j].indexOf('.');
                            if (firstPeriodposition == -1) {
                                m_msgAddrData.setPrimaryDomain(processPrimaryDomain(t[j]));
                            } else {
                                int secondPeriodposition = t[j].lastIndexOf('.');
                                if (firstPeriodposition == secondPeriodposition) {
                                    m_msgAddrData.setPrimaryDomain(processPrimaryDomain(t[j]));
                                    m_lastTokenEncountered = NOTHINGLEFT;
                                } else {
                                    m_msgAddrData.setSubDomain(t[j].substring(0, firstPeriodposition));
                                    m_msgAddrData.setPrimaryDomain(processPrimaryDomain(t[j].substring(firstPeriodposition + 1, t[j].length())));
                                }
                                primaryDomainSet = true;
                            }
                        }
                    }
                }
            }
        }
        m_msgAddrData.setAddrType(type);
        // Reset the last token encountered for the next call
        m_lastTokenEncountered = -1;
    }

    private String processMailUser(String user) {

        // Character 39 is a single quote; one leading quote or < is dropped, so <ann becomes ann.
        if (user.indexOf(39) == 0 || user.indexOf('<') == 0) {
            return user.substring(1);
        } else
            return user;

    }

    private String processPrimaryDomain(String domain) {

        int length = domain.length();
        // Drops the last character only when the first single quote or the first > in the string
        // is that last character, so example.com> becomes example.com.
        if (domain.indexOf(39) == (length - 1) || domain.indexOf('>') == (length - 1)) {
            return domain.substring(0, length - 1);
        } else
            return domain;

    }

}
