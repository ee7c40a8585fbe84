// Stand-in for the Tencent location SDK: a position fix.
package com.tencent.map.geolocation;

/**
 * Only latitude and longitude are declared here; the SDK's TencentLocation also gives accuracy and
 * more.
 */
public interface TencentLocation {
	double getLatitude();

	double getLongitude();
}
