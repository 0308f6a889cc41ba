// Stand-in for the Baidu location SDK's BDNotifyListener (own code, written from its callers).
// The stand-in sends no position notifications.
package com.baidu.location;

public abstract class BDNotifyListener {
}
