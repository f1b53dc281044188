/*
 * Factory for platform adapters: createPlatform returns a new Eyou1618 adapter, and
 * createDefaultPlatform returns a new ValroVanPlatform.
 */
package com.valrovan.sdk.platform;

import com.valrovan.sdk.common.ThridPartyPlatform;

public class PlatformCreater {
	
	public static ThridPartyPlatform createDefaultPlatform(){
		return new ValroVanPlatform();
	}
	
	public static ThridPartyPlatform createPlatform(){
		return new Eyou1618SdkPlatform();
	}
}
