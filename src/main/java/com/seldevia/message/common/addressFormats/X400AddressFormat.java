/*
 * Parses a message address that either embeds an SMTP address or carries attribute pairs such as
 * g=, s=, p=, a=, o=, ou= and cn=, and fills the shared address data with friendly name, primary
 * domain, sub domain and mail user. parseEmailAddress picks the path. If the text contains "smtp",
 * it rebuilds a quoted SMTP form and hands it to the inherited parser. Otherwise it runs
 * processString on the quoted text and then on the <...> text. The two calls share two flags,
 * reset at the start of each parse, so a primary domain found by the first call is kept by the
 * second. Repeated ou= and cn= values are joined with backticks, which removeDuplicates later
 * folds into a slash-joined list.
 */
package com.seldevia.message.common.addressFormats;

import com.seldevia.message.common.Util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class X400AddressFormat extends SMTPAddressFormat {
    /**
     * Address type code stored on the address data at the end of every parse, whichever branch
     * runs.
     */
    static final int type = 14;

    public X400AddressFormat() {

    }

    public void parseEmailAddress() {
        // The flags are reset here because processString may run twice per parse and reads them to
        // decide whether to keep earlier results.
        isFriendlyNameSet = false;
        isPrimaryDomainSet = false;
        String unescapedAddr = (Util.unescapeString(m_msgAddrData.getAddress()));

        // The match is case-insensitive and may sit anywhere in the string, not only at its start.
        int smtpIndex = unescapedAddr.toLowerCase().indexOf("smtp");

        if (smtpIndex != -1) {
             // retrieve the smtp address and set the message email data
             smtpIndex = smtpIndex + 5; // take separator also into account
             StringBuffer smtpAddrExtracted = new StringBuffer();

             smtpAddrExtracted.append("\" \"<");
             boolean addrEnded = false;
             while (! addrEnded) {
                  smtpAddrExtracted.append(unescapedAddr.charAt(smtpIndex++));
                  char nextChar = unescapedAddr.charAt(smtpIndex);
                  if (nextChar == '>' || nextChar == ' ' || nextChar == ','){
                      addrEnded = true;
                  }
             }
             smtpAddrExtracted.append(">");
                  m_msgAddrData.setAddress(smtpAddrExtracted.toString());
             super.parseEmailAddress();
             // Discards the blank quoted name that the inherited parser took from the rebuilt
             // form.
             m_msgAddrData.setFriendlyName(null);
             m_msgAddrData.getSubDomain();
        } else {
             // This branch reads the address as stored, not the unescaped copy, and expects a
             // quoted part and a <...> part. It takes the text between the first and last quote,
             // and between the first '<' and the first '>'.
             String address = m_msgAddrData.getAddress();

             int firstQuotePosition = address.indexOf('"');
             int lastQuotePosition =  address.lastIndexOf('"');

             int ltPosition = address.indexOf('<');
             int gtPosition = address.indexOf('>');

             String strBetweenQuotes =  address.substring(firstQuotePosition + 1, lastQuotePosition);
             String strBetweenltgt = address.substring(ltPosition + 1, gtPosition );

             processString(strBetweenQuotes);

             // Skipped when the bracket text equals the quoted text ignoring case, so the same
             // attributes are not appended twice.
             if (!strBetweenQuotes.equalsIgnoreCase(strBetweenltgt)) {
                processString(strBetweenltgt);
             }

             // remove duplicate entries in friendly name if any
             m_msgAddrData.setFriendlyName(removeDuplicates(m_msgAddrData.getFriendlyName()));
             m_msgAddrData.setSubDomain(removeDuplicates(m_msgAddrData.getSubDomain()));

             m_msgAddrData.setMailUser(m_msgAddrData.getFriendlyName());
        }

        m_msgAddrData.setAddrType(type);

    }

    /**
     * Acts only when the value holds a backtick; otherwise it is returned unchanged, null
     * included. Parts are lowercased into a HashSet, so case-only duplicates collapse and the
     * output order follows the set's iteration. For example, "Sales`sales`East" becomes
     * "sales/east" or "east/sales".
     */
    private String removeDuplicates(String value ) {

        if (value != null && value.indexOf("`") != -1) {
         Set hset = new HashSet();
         String[] parts = value.split("`");

         for (int i = 0; i < parts.length; i++) {
           if (!parts[i].equals("`")) {
             hset.add(parts[i].toLowerCase());
           }
         }

         // size counts down so that a '/' follows every element except the last.
         int size = hset.size();
         Iterator it = hset.iterator();
         StringBuffer sb = new StringBuffer();
         while (it.hasNext()) {
           sb.append(it.next());
           if (size > 1)
             sb.append("/");
           size--;
         }

         return sb.toString();
        }
        return value;
    }

    /**
     * State shared by the two processString calls of one parse.
     */
    private boolean isFriendlyNameSet = false;
    private boolean isPrimaryDomainSet = false;

    /**
     * Finds each marker by plain indexOf, so only the first occurrence counts and matching is
     * case-sensitive.
     */
    public void processString(String address) {

        int oe_pos = -1;
        int ae_pos = -1;
        int oue_pos = -1;
        int ge_pos = -1;
        int se_pos = -1;
        int cne_pos = -1;
        int pe_pos = -1;

        ge_pos = address.indexOf("g=");
        se_pos = address.indexOf("s=");
        oe_pos = address.indexOf("o=");
        pe_pos = address.indexOf("p=");
        ae_pos = address.indexOf("a=");
        oue_pos = address.indexOf("ou=");
        cne_pos = address.indexOf("cn=");

       // With no marker at all, the whole string becomes the friendly name, replacing any earlier
       // one whatever the flag says.
       if (ge_pos == -1 && se_pos == -1 && oe_pos == -1 && pe_pos == -1 &&
            ae_pos == -1 && oue_pos == -1 && cne_pos == -1) {
            // This means it is a friendly name
            m_msgAddrData.setFriendlyName(address);
            isFriendlyNameSet = true;
            return;
        }

        // With both g= and s= present, the friendly name runs from just after g= up to the s=
        // position, keeping any separator: "g=Jo/s=Lee" gives "Jo/".
        if ((ge_pos != -1) && (se_pos != -1) ) {
             // Friendly name field
             if (! isFriendlyNameSet) {
             m_msgAddrData.setFriendlyName(address.substring(ge_pos + 2, se_pos));
             }
             if (! isPrimaryDomainSet) {
            // Domain
            int endPos_primaryDomain = -1;
            String subStr = null;
            // The value after p= is preferred, ending at a= or '>'; otherwise a= ending at c= or
            // '>'; otherwise o= ending at p= or '>'.
            if (pe_pos != -1) {
                subStr = address.substring(pe_pos + 2);
                endPos_primaryDomain = subStr.indexOf("a=");
                if (endPos_primaryDomain == -1)
                   endPos_primaryDomain = subStr.indexOf(">");
            } else if (ae_pos != -1) {
                subStr = address.substring(ae_pos + 2);
                endPos_primaryDomain = subStr.indexOf("c=");
                if (endPos_primaryDomain == -1)
                   endPos_primaryDomain = subStr.indexOf(">");

            }else if (oe_pos != -1)
            {
                subStr = address.substring(oe_pos + 2);
                endPos_primaryDomain = subStr.indexOf("p=");
                if (endPos_primaryDomain == -1)
                   endPos_primaryDomain = subStr.indexOf(">");
            }
            if (subStr != null)
                m_msgAddrData.setPrimaryDomain(subStr.substring(0, endPos_primaryDomain == -1 ? subStr.length() : endPos_primaryDomain));

            // The flag is set even when none of p=, a= or o= was found, and the return skips the
            // ou= and cn= handling for this string.
            isPrimaryDomainSet = true;//set this flag to true as the primary domain is found out
            return;
             }
        }

        // A p= value ends at a comma, while an a= or o= value ends at '/', so "o=Acme/ou=Sales"
        // gives "Acme". With none of the three, the whole string becomes the primary domain.
        if (!isPrimaryDomainSet) {
         String remainingStr = null;
         if (pe_pos != -1) {
             remainingStr = address.substring(pe_pos + 2);
             int primaryDomainEndPos = remainingStr.indexOf(',');
             m_msgAddrData.setPrimaryDomain(remainingStr.substring(0, primaryDomainEndPos == -1 ? remainingStr.length() : primaryDomainEndPos));
             isPrimaryDomainSet = true;
         } else if (ae_pos != -1) {
             remainingStr = address.substring(ae_pos+ 2);
         } else if (oe_pos != -1){
             remainingStr = address.substring(oe_pos + 2);
         }
         if (!isPrimaryDomainSet) {
             if (remainingStr != null) {
                int primaryDomainEndPos = remainingStr.indexOf('/');
                m_msgAddrData.setPrimaryDomain(remainingStr.substring(0, primaryDomainEndPos == -1 ? remainingStr.length() : primaryDomainEndPos) );
             } else {
                m_msgAddrData.setPrimaryDomain(address);
             }
           isPrimaryDomainSet = true;
         }
     }

        // There can be multiple organisation units
        if (oue_pos != -1) {
           // Sub domain field
           String str = processMultipleValues(address, "ou=", oue_pos);
           // Values from both calls accumulate, joined by the backtick that removeDuplicates
           // splits on.
           if (m_msgAddrData.getSubDomain() != null)
                m_msgAddrData.setSubDomain( m_msgAddrData.getSubDomain() + '`' + str);
           else
            m_msgAddrData.setSubDomain(str);
       }

       if (cne_pos != -1) {
           String str = processMultipleValues(address, "cn=", cne_pos);
           // append the friendly name to the existing one
           if (m_msgAddrData.getFriendlyName() != null)
               m_msgAddrData.setFriendlyName(m_msgAddrData.getFriendlyName() + '`' + str);
           else
            m_msgAddrData.setFriendlyName(str);
       }


    }

    /**
     * Assumes a three-character token, as both "ou=" and "cn=" are. Each value ends at '/', or at
     * ',' when there is no '/'. Text up to the next token is skipped, and the next value is
     * prefixed with a backtick, so "ou=Sales/ou=East/o=Acme" returns "Sales`East".
     */
    private String processMultipleValues(String address, String token, int beginingTokenPos) {
       boolean noMoreTokens = false;
       String remainingString = address.substring(beginingTokenPos + 3);
       StringBuffer sb = new StringBuffer();
       while (true) {
          int endIndexOfValue = remainingString.indexOf('/');
          if (endIndexOfValue == -1) {
             endIndexOfValue = remainingString.indexOf(',');
          }
          String newValue;
          if (endIndexOfValue == -1) {
            newValue = remainingString;
            // Setting the end to length-1 makes the check below true, so the remainder becomes the
            // last value.
            endIndexOfValue = remainingString.length() - 1;
          } else {
            newValue = remainingString.substring(0, endIndexOfValue);
          }

          sb.append(newValue);
          if (endIndexOfValue == (remainingString.length() - 1)) {
            //End of string so return the processed string
            return sb.toString();
          }

          //+1 is to ignore the separator
          remainingString = remainingString.substring(endIndexOfValue + 1);
          int nextTokenPos = remainingString.indexOf(token);
          if (nextTokenPos == -1) {
            noMoreTokens = true;
          } else {
             String tempStr = remainingString.substring(nextTokenPos + 3);
             // A token with nothing after it ends the collection.
             if (tempStr.length() == 0) {
              noMoreTokens = true;
             } else {
               remainingString = new StringBuffer().
                                  append('`').append(tempStr).toString();
             }
          }
          if (noMoreTokens) {
              break;
          }
       }
       return sb.toString();
    }
};
