package com.game.component.third.net.okhttp.dns;

/**
 * One DNS answer for a domain, as INetModule.queryDNSListByDomain lists them.
 */
public class DNSPointer {
}
