/*
 * Attaches a prebuilt media XML string to an outgoing Smack message; toXML emits that string
 * unchanged, so callers must supply complete, well-formed XML.
 */
package com.zalnera.onetimer.xmpp;

import org.jivesoftware.smack.packet.ExtensionElement;

public class MsgExtension implements ExtensionElement {

    public String media;

    @Override
    public CharSequence toXML(String enclosingNamespace) {
        return media;
    }

    @Override
    public String getElementName() {
        return "media";
    }

    @Override
    public String getNamespace() {
        return "jabber:client:onetimer";
    }
}
