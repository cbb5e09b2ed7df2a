package hds.hitrack.dfmon;

import elvovo.Firewall;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Store of named security items (logon users, SNMP, proxy, SSL and other account credentials). Items are looked up by
 * their unique name and can be asked for their type and stored fields. The store is loaded from and saved to the secret
 * store file.
 */
class SecretStore
{
    private static final int LOG_BASE = 38000;

    /*
     * Groups of item type values.
     */
    static int[] ADMIN_TYPES = new int[]

    { 1, 4 };

    /**
     * Each group lists item types offered together. Type 3 joins most groups, and load reads no
     * body for it.
     */
    static int[] MONITOR_TYPES = new int[]
    { 5, 3 };

    static int[] SNMP_TYPES = new int[]
    { 7, 3 };

    static int[] PROXY_TYPES = new int[]
    { 6, 3 };

    static int[] SSL_TYPES = new int[]
    { 5, 8, 3 };

    static int[] CACHE_TYPES = new int[]
    { 9, 3 };

    static int[] DUMP_TYPES = new int[]
    { 10, 3 };

    static String[] TYPE_LABELS =
    { "Monitor User", "SNMP v3", "SNMP Community", "Proxy", "SSL", "Caching Proxy", "AMS/SMS/WMS Account Id",
            "Dump Fetch Id", "Telnet Id" };

    /**
     * TYPE_ORDER[i] is the type id for TYPE_LABELS[i], for example "SNMP Community" with 1 and
     * "Telnet Id" with 10. Both arrays hold nine entries and must change together. Type 3 has no
     * label.
     */
    static int[] TYPE_ORDER =
    { 2, 4, 1, 5, 7, 8, 6,9,10 };

    /** Firewall component. **/
    static Firewall firewall = new Firewall();

    /**
     * Maps item name to SecurityConfig. HashMap order is unspecified, so name lists and the saved
     * file follow no fixed order.
     */
    private static HashMap items = new HashMap();

    SecretStore()
    {
    }

    /**
     * Adds item to the Secret Store. Checks if the name specified is not already used.
     * 
     * @param item SecurityConfig item to add to the store.
     */
    static void addItem(SecurityConfig item)
    {
        // Field 0 is the item's name and its map key. An existing name keeps its first item; the
        // newcomer is dropped and logged as 38501.
        String name = item.getFieldText(0);
        Iterator names = items.keySet().iterator();
        while (names.hasNext())
        {
            String key = (String) names.next();
            if (key.equals(name))
            {
                Logger.log(38501, "Duplicate SecurityList key: " + name);
                return;
            }
        }
        items.put(name, item);
    }

    /**
     * Creates new Secret Store item of the type specified with the name given.
     * 
     * @param type Type ID of the new item.
     * @param name Name of the new item.
     */
    static void addItemOfType(int type, String name)
    {
        // Type ids match those in load. Type 3 and any value outside 1 to 10 are refused with a
        // log entry.
        Logger.log(38400, "Add Type " + type + " name: " + name);

        switch (type)
        {
        case 1:
            addItem(new SecurityCommunityGroup(name));
            break;
        case 2:
            addItem(new UserAccount(name, Long.toHexString(new SecureRandom().nextLong())));
            break;
        case 4:
            addItem(new SecuritySnmpV3(name));
            break;
        case 5:
            addItem(new SecuritySocks(name));
            break;
        case 6:
            addItem(new SecurityRemoteUser(name));
            break;
        case 7:
            addItem(new SecuritySsl(name));
            break;
        case 8:
            addItem(new ProxySecurity(name));
            break;
        case 9:
            addItem(new SymphonySecurity(name));
            break;
        case 10:
            addItem(new TelnetSecurity(name));
            break;
        default:
            Logger.log(38606, "Invalid Add Index: " + type);
            break;
        }
    }

    /**
     * Removes specified item from the Secret Store.
     * 
     * @param name Identity name of item to remove.
     */
    static void removeItem(String name)
    {
        // A missing name is only logged; nothing throws.
        if (items.remove(name) == null)
        {
            Logger.log(38202, "No Security Item exists with name: " + name);
        }
        else
        {
            Logger.log(38103, "Security Item Deleted: " + name);
        }
    }

    /**
     * Returns description of each type of security object.
     * 
     * @param type Security item type.
     * @return HTML text describing the requested security item type.
     */
    static String getTypeLabel(int type)
    {
        // Uses the same type ids as addItemOfType, and type 3 gets the invalid text.
        switch (type)
        {
        case 1:
            return SecurityCommunityGroup.getHelpText();
        case 2:
            return UserAccount.getHelpText();
        case 4:
            return SecuritySnmpV3.helpText();
        case 5:
            return SecuritySocks.getHelpText();
        case 6:
            return SecurityRemoteUser.getHelpText();
        case 7:
            return SecuritySsl.getHelpText();
        case 8:
            return ProxySecurity.getDescription();
        case 9:
            return SymphonySecurity.getHelp();
        case 10:
            return TelnetSecurity.getDescription();
        default:
            return "<p>Invalid Type! " + type + ".</p>\n";
        }
    }

    /**
     * Return the stored SecurityConfig object.
     * 
     * @param name Security object name.
     * @return SecurityConfig SecurityConfig object associated with the given name. null if no match is found or the name
     *         is null.
     */
    static SecurityConfig getItem(String name)
    {
        if (name == null)
            return null;

        SecurityConfig item = (SecurityConfig) items.get(name);
        if (item != null)
        {
            return item;
        }
        return item;
    }

    /**
     * Returns an array of names for essentially equivalent type objects in the Secret Store.
     * 
     * @param type Type of storage object to return names of.
     * @return String[] Array of names for the particular type.
     */
    static String[] getNamesByType(int type)
    {
        // Scans every item and returns an empty array when none match.
        Iterator names = items.keySet().iterator();
        Vector itemNames = new Vector();
        while (names.hasNext())
        {
            String name = (String) names.next();
            SecurityConfig item = (SecurityConfig) items.get(name);
            if (item.getType() == type)
            {
                itemNames.add(name);
            }
        }
        return (String[]) itemNames.toArray(new String[itemNames.size()]);
    }

    /**
     * Returns an array of names for all types of object in the type array.
     * 
     * @param types Array of type constant values for which objects to include in the list.
     * @return String[] Array of object names for the types specified.
     */
    static String[] getNamesByTypes(int[] types)
    {
        Iterator names = items.keySet().iterator();
        Vector itemNames = new Vector();
        while (names.hasNext())
        {
            String name = (String) names.next();
            SecurityConfig item = (SecurityConfig) items.get(name);

            // A name is added once per matching entry of types, so a repeated type in the array
            // repeats names.
            for (int i = 0; i < types.length; i++)
            {
                if (item.getType() == types[i])
                {
                    itemNames.add(name);
                }
            }
        }
        return (String[]) itemNames.toArray(new String[itemNames.size()]);
    }

    /**
     * File version flags.
     */
    static char fileMajor;
    /**
     * Set from the file header by load. save always writes CURRENT_MAJOR and CURRENT_MINOR
     * instead.
     */
    static char fileMinor;

    private static final char CURRENT_MAJOR = '1';
    private static final char CURRENT_MINOR = '1';

    /**
     * Loads the SecretStore from previously stored data.
     */
    static void load()
    {
        SecurityConfig item = null;
        int objectType = 0;
        // save is never set inside the read loop, so the loop ends only by exception. An
        // EOFException at a record boundary is the normal end of the file.
        boolean save = false;

        RandomAccessFile file = null;
        try
        {
            String storeName = ConfigManager.getStringOrDefault("SecretStore", "secret.store");
            file = new RandomAccessFile(storeName, "r");

            // Layout is two header chars, then for each item an int type followed by that item's
            // own fields.
            fileMajor = file.readChar();
            fileMinor = file.readChar();

            // reads items until the end of the file is reached
            while (!save)
            {
                objectType = file.readInt();
                if (ConfigManager.isFlagSet(1))
                    Logger.log(38404, "Reading Type " + objectType + " from SecretStore");

                switch (objectType)
                {
                case 1:
                    addItem(new SecurityCommunityGroup(file));
                    break;
                case 2:
                    addItem(new UserAccount(file));
                    break;
                // Type 3 carries no body and adds nothing.
                case 3:
                    break;
                case 4:
                    addItem(new SecuritySnmpV3(file));
                    break;
                case 5:
                    addItem(new SecuritySocks(file));
                    break;
                case 6:
                    addItem(new SecurityRemoteUser(file));
                    break;
                case 7:
                    addItem(new SecuritySsl(file));
                    break;
                case 8:
                    addItem(new ProxySecurity(file));
                    break;
                case 9:
                    addItem(new SymphonySecurity(file));
                    break;
                case 10:
                    addItem(new TelnetSecurity(file));
                    break;
                default:
                    Logger.log(38605, "FAILED TO DECODE TYPE: " + objectType);
                }
            }

            file.close();
            file = null;
        }
        catch (EOFException allGood)
        {
        }
        catch (IOException e)
        {
            // Other read errors end loading and keep the items read so far. They are logged only
            // when flag 1 is set.
            if (ConfigManager.isFlagSet(1))
                Logger.log(38407, "SecretStore read ended - " + e);
        }
        try
        {
            // file is still open here whenever the loop ended by exception.
            if (file != null)
            {
                file.close();
                file = null;
            }
        }
        catch (IOException allready)
        {
        }

        // special case Install None account -
        addItem(new SecurityNone("None"));

        // special case - if there are no Critical accounts
        // create them - else check Admin function flags...
        String[] adminNames = getNamesByType(2);
        for (String admin : adminNames)
            if (((UserAccount) getItem(admin)).isPasswordValid())
                save = true;

        // The two default logon accounts are created only when the store holds no type 2 account.
        // Their passwords come from config when set.
        if (adminNames.length < 1)
        {
            Logger.log(38108, "Adding Administrator and Monitor accounts");
            UserAccount admin = new UserAccount("Administrator", ConfigManager.getStringOrDefault("AdminPword", "acme"));

            admin.setFieldValue(8, 2240785L);
            // Field 6 takes AdminTimeout, or 0 when unset.
            admin.setFieldValue(6, ConfigManager.getIntOrDefault("AdminTimeout", 0));
            SecretStore.addItem(admin);
            UserAccount monitor = new UserAccount("Monitor", ConfigManager.getStringOrDefault("MonitorPword", "acme"));

            monitor.setFieldValue(8, 8208L);
            SecretStore.addItem(monitor);
            save = true;
        }

        // Look up the configured default user account.
        String nameOfDefaultUser = ConfigManager.getStringOrDefault("DefaultUser", "Administrator");
        UserAccount defaultUser = null;
        try
        {
            // getItem gives null for an unknown name. A name held by another item type makes the
            // cast throw, which is logged and treated as no default user.
            defaultUser = (UserAccount) SecretStore.getItem(nameOfDefaultUser);
        }
        catch (Exception e)
        {
            defaultUser = null;
            Logger.log(38512, "Security Item " + nameOfDefaultUser + " is not a Logon User");
        }

        if ((defaultUser != null) && defaultUser.claimExclusiveAccess())
        {
            Logger.log(38113, "Default User set to " + nameOfDefaultUser);
        }

        // Keeps at least one SNMP community item in the store.
        if (getNamesByType(1).length < 1)
        {
            Logger.log(38109, "Adding SNMP Community Account");
            item = new SecurityCommunityGroup("public");
            addItem(item);
            save = true;
        }

        // Ensure the FTP SSL account exists
        SecuritySsl hitrackAccount = null;
        String[] sslNames = getNamesByType(7);
        // Stops at the first SSL item whose field 4 equals "hitrack" in any case. The cast relies
        // on every type 7 item being a SecuritySsl, as load and addItemOfType create them.
        for (int i = 0; i < sslNames.length && hitrackAccount == null; i++)
        {
            hitrackAccount = (SecuritySsl) getItem(sslNames[i]);
            if (!hitrackAccount.getFieldText(4).equalsIgnoreCase("hitrack"))
                hitrackAccount = null;
        }
        if (hitrackAccount == null)
        {
            Logger.log(38110, "Adding FTP SSL account");
            // Field 4 is set to "hitrack" so the next load finds this account and adds no second
            // one. The certificate store path is relative to the working directory.
            SecuritySsl acct = new SecuritySsl("ACME FTP");
            acct.storeText(1, "jre" + File.separatorChar + "lib" + File.separatorChar + "security"
                + File.separatorChar + "cacerts");
            acct.storeText(2, "changeit");
            acct.storeText(3, "SST User");
            acct.storeText(4, "hitrack");
            addItem(acct);
            save = true;
        }

        // Ensure a default DF (AMS/SMS) remote user account exists.
        String[] amsNames = getNamesByType(6);
        if (amsNames == null || amsNames.length < 1)
        {
            Logger.log(38114, "Adding default DF(AMS/SMS) User Account");
            SecurityRemoteUser aams = new SecurityRemoteUser("AMS2000 Default", "hitrack");
            aams.setField(2, "examplecorp");
            aams.setDefault(true);
            addItem(aams);
            save = true;
        }

        boolean hasDumpFetch = false;

        // A type 9 account counts only when its field 5 value is 0; otherwise a predefined one is
        // added.
        String[] dumpNames = getNamesByType(9);
        for (int i = 0; (dumpNames != null) && i < dumpNames.length && !hasDumpFetch; i++)
        {
            hasDumpFetch = (((SymphonySecurity) getItem(dumpNames[i])).getFieldValue(5) == 0L);
        }

        if (!hasDumpFetch)
        {
            Logger.log(38115, "Adding Predefined Symphony Dump Fetch Account");
            SymphonySecurity acct = new SymphonySecurity("Symphony Default Dump");
            acct.setType(0);
            addItem(acct);
            save = true;
        }

        // The file is rewritten only when an item was added or the type 2 password check set save.
        if (save)
            save();
    }

    /**
     * Saves the store with the current items.
     **/
    static void save()
    {
        try
        {
            String storeName = ConfigManager.getStringOrDefault("SecretStore", "secret.store");
            File remove = new File(storeName);
            // The old file is deleted first because RandomAccessFile in "rw" mode does not
            // truncate. Otherwise a shorter store would leave old bytes after its last record.
            Logger.log(38111, "SecretStore Deleted? " + remove.delete());

            RandomAccessFile file = new RandomAccessFile(storeName, "rw");
            Iterator names = items.keySet().iterator();
            new Vector();
            int type;
            // Writes the header chars, then one int type plus the item body per entry, mirroring
            // load.
            file.writeChar(CURRENT_MAJOR);
            file.writeChar(CURRENT_MINOR);
            while (names.hasNext())
            {
                String key = (String) names.next();
                SecurityConfig item = (SecurityConfig) items.get(key);
                type = item.getType();
                file.writeInt(type);
                item.writeEntry(file);
            }

            file.close();
        }
        catch (IOException e)
        {
            Logger.log(38607, "SecretStore save failed - " + e);
        }
    }
    // end save()
}
