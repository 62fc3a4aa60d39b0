package com.seldevia.services.message.internal;

/**
 * An address with its parsed parts, as the address formats fill them in (a dm_message_address row).
 */
public interface IMessageAddressTable
{
    public String getAddress();

    public void setAddress(String address);

    public String getFriendlyName();

    public void setFriendlyName(String friendlyName);

    public String getMailUser();

    public void setMailUser(String mailUser);

    public String getPrimaryDomain();

    public void setPrimaryDomain(String primaryDomain);

    public String getSubDomain();

    public void setSubDomain(String subDomain);

    /**
     * Write-only here: the interface offers no matching getter for the address type.
     */
    public void setAddrType(int addrType);
}
