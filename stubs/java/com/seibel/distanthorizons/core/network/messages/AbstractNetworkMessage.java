/* Stand-in for a Distant Horizons network message (DH is not served by any registry). */
package com.seibel.distanthorizons.core.network.messages;

public abstract class AbstractNetworkMessage {}
