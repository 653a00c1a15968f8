/*
 * Package-private contract that ServerManager implements for starting and fetching its service
 * modules; the int-returning init methods signal failure with negative values, which initMgr
 * checks.
 */
package obdano.server;

import obdano.module.auth.AuthModule;
import obdano.module.heartbeat.HeartBeatService;
import obdano.module.media.MediaService;
import obdano.module.multiple.MultipleService;
import obdano.network.protocol.DiscoveryInfo;

interface ModuleProvider {

	int initMulticast(DiscoveryInfo deviceInfo,String taskName);

	int initAuth();

	int initHeartBeatAndRemote(ServerListener listener);

	int initMedia(ServerListener listener);

	int initMultiple(ServerListener listener);

	HeartBeatService getHeartBeatAndRemote();

	MediaService getMedia();

	MultipleService getMultiple();

	AuthModule getAuth();
}
