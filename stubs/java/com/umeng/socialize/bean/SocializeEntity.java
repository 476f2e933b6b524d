// Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which is not rebuilt here.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
