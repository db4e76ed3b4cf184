// Stand-in for the Belrazo core library's database key store (not served): where the core keeps the
// password of its local database. The app hands in its own implementation.
package com.belrazo.isdk.core;

public interface MxBinderSDKDB {
    String GetDBPassFromKeyChain(String user);

    boolean SetDBPassToKeyChain(String user, String pass);

    boolean RemoveDBPassFromKeyChain(String user);
}
