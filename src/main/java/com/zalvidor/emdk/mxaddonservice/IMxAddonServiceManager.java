/*
 * Declares a binder interface (it extends IInterface) for device-management calls: adding, looking
 * up and removing hosts-file entries, reading and setting the remember-passwords, home page and
 * form-data settings, toggling the enterprise reset UI, clipboard and app info screen, blocking
 * the imager, cameras and Bluetooth, and starting reset or wipe operations. The interface holds no
 * state of its own and sets no order of calls.
 */
package com.zalvidor.emdk.mxaddonservice;

import android.os.IInterface;

public interface IMxAddonServiceManager extends IInterface
{
    
    public int addToHostsFile(String hostsEntry, boolean overwriteExisting);
    /**
     * The String[] parameter lets an implementation hand a value back through its elements as well
     * as the int result.
     */
    public int getIpFromHostsFile(String hostsName, String[] ipAddress);
    
    public int removeFromHostsFile(String domainAlias);      
 
    
    public boolean setRememberPasswords(boolean save);
    public boolean getRememberPasswords();
    
    public boolean setHomePage(String hostsName);
    public String getHomePage();
    
    public boolean setSaveFormData(boolean save);
    public boolean getSaveFormData(); 
    
    public boolean enableEnterpriseResetUI();
    public boolean disableEnterpriseResetUI();
    public boolean getEnterpriseResetUIStatus();
    
    public boolean enableClipboard();
    public boolean disableClipboard();
    public boolean getClipboardStatus();
    
    public boolean clearClipboard();
    
    public boolean blockAppInfo(boolean block);
    public boolean getAppInfoStatus();
    
    public int addToHostsFileWithIP(String IP, String full_domain_name);
    
    
    /* Block Imager */
    public boolean blockImager(boolean block);
    public int getImagerStatus();
    
    /* Block Back camera */
    public boolean blockBackCamera(boolean block);
    public int getBackCameraStatus();
    
    /* Block front camera */
    public boolean blockFrontCamera(boolean block);
    public int getFrontCameraStatus();
    
    /* Block Bluetooth*/
    public boolean blockBluetooth(boolean block);
    public int getBluetoothStatus();
     
    
    
    public void factoryReset();
    
    public void enterpriseReset();
    
    public void fullDeviceWipe();
}
