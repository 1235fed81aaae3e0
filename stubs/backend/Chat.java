/*
 * Backend stand-in: the XMPP server ChatService logs in to (domain xmpp.example), an embedded
 * Apache Vysper with in-memory accounts and rosters, XMPP ping, and an archive of the chat
 * messages it routed, answering the "list" (urn:xmpp:archive) and "conversation"
 * (urn:young:conversation) requests ChatService sends. Streams are plain: no TLS is offered.
 */
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

class Chat {
    static final String DOMAIN = "xmpp.example";
    static final String ARCHIVE = "urn:xmpp:archive";
    /** Silence after which a pair's messages start a new conversation block. */
    static final long BLOCK_GAP = 30 * 60 * 1000L;

    /** Messages between two users, from the first message on until a silence of BLOCK_GAP. */
    static class Block {
        final String a, b;
        final long start;
        /**
         * Each entry is {String from bare jid, String body, Long millis}, cast back on reading.
         */
        final List<Object[]> messages = new ArrayList<>(); // {from bare jid, body, time}

        Block(String a, String b, long start) {
            this.a = a;
            this.b = b;
            this.start = start;
        }
    }

    final MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
    /**
     * Both come from the registry that the server is given, so users and contacts added here are
     * the ones it logs in and routes.
     */
    final AccountManagement accounts = (AccountManagement) storage.retrieve(AccountManagement.class);
    final RosterManager rosters = (RosterManager) storage.retrieve(RosterManager.class);
    final List<Block> blocks = new ArrayList<>();

    Chat(InetAddress address, int port) throws Exception {
        XMPPServer server = new XMPPServer(DOMAIN);
        server.setStorageProviderRegistry(storage);
        // Vysper 0.7 builds a TLS context at start; streams here never switch to TLS, so an empty
        // key store does.
        KeyStore keys = KeyStore.getInstance("JKS");
        // Loading from null creates an empty key store, which must exist before it can be stored.
        keys.load(null, null);
        ByteArrayOutputStream store = new ByteArrayOutputStream();
        // "none" must match the password passed to setTLSCertificateInfo.
        keys.store(store, "none".toCharArray());
        server.setTLSCertificateInfo(new ByteArrayInputStream(store.toByteArray()), "none");
        server.addEndpoint(new PlainEndpoint(new InetSocketAddress(address, port)));
        server.start();
        // Vysper 0.7 handles the stanzas that come in, and relays them, each on a pool of 10
        // threads, so one session's stanzas pass each other: messages reach their receiver out of
        // order, and an answer written while the thread that wrote the restarted stream's opener
        // has not yet marked its XML declaration written carries a second one. A server handles
        // and delivers stanzas in the order they come (RFC 6120, 10.1): one thread each.
        Object relay = field(StanzaRelayBroker.class, "internalRelay").get(server.getServerRuntimeContext().getStanzaRelay());
        for (Object worker : new Object[] {server.getServerRuntimeContext().getStanzaProcessor(), relay}) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field(worker.getClass(), "executor").get(worker);
            // The core size is lowered before the maximum, because a maximum below the core size
            // is rejected with IllegalArgumentException.
            pool.setCorePoolSize(1);
            pool.setMaximumPoolSize(1);
        }
        server.addModule(new XmppPingModule());
        server.addModule(new ArchiveModule());
    }

    static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    void addUser(String jid, String password) throws Exception {
        accounts.addUser(EntityImpl.parse(jid), password);
    }

    /** A deleted account keeps its address but nobody can log in to it any more. */
    void disableUser(String jid) throws Exception {
        // A random password that is never returned, so the old one stops working.
        accounts.changePassword(EntityImpl.parse(jid), UUID.randomUUID().toString());
    }

    /** Puts a new couple in each other's roster, subscribed both ways, so each sees the other's presence. */
    void pair(String jid1, String jid2, String name1, String name2) throws Exception {
        // Each side's roster names the other: jid1 sees jid2 as name2.
        rosters.addContact(EntityImpl.parse(jid1), new RosterItem(EntityImpl.parse(jid2), name2,
                SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
        rosters.addContact(EntityImpl.parse(jid2), new RosterItem(EntityImpl.parse(jid1), name1,
                SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
    }

    /**
     * Direction does not matter: a reply joins its pair's latest block. A new block starts after
     * more than BLOCK_GAP, so gaps of 30 min and 30 min 1 ms give one block and two blocks.
     */
    synchronized void record(String from, String to, String body) {
        long now = System.currentTimeMillis();
        Block last = null;
        for (Block block : blocks) {
            // Blocks are appended in time order, so the last match is the pair's latest block.
            if ((block.a.equals(from) && block.b.equals(to)) || (block.a.equals(to) && block.b.equals(from))) {
                last = block;
            }
        }
        if (last == null || now - (long) last.messages.get(last.messages.size() - 1)[2] > BLOCK_GAP) {
            last = new Block(from, to, now);
            blocks.add(last);
        }
        last.messages.add(new Object[] {from, body, now});
    }

    static String format(long time) {
        // A new format each call, since SimpleDateFormat is not safe to share across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }

    static long parse(String time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            // A missing or malformed start gives 0, which lists every block of the pair.
            return 0;
        }
    }

    /** Answers the archive list: one empty chat element per block with that partner from start on. */
    synchronized Stanza list(IQStanza request, String user) {
        XMLElement list = request.getFirstInnerElement();
        // The resource is dropped, because blocks hold bare jids.
        String with = EntityImpl.parseUnchecked(list.getAttributeValue("with")).getBareJID().getFullQualifiedName();
        long start = parse(list.getAttributeValue("start"));
        int max = Integer.MAX_VALUE;
        for (XMLElement set : list.getInnerElementsNamed("set")) {
            for (XMLElement element : set.getInnerElementsNamed("max")) {
                // The last max element wins, and a non-number throws NumberFormatException.
                max = Integer.parseInt(element.getInnerText().getText().trim());
            }
        }
        StanzaBuilder reply = StanzaBuilder.createIQStanza(request.getTo(), request.getFrom(), IQStanzaType.RESULT,
                request.getID()).startInnerElement("list", ARCHIVE);
        int count = 0;
        for (Block block : blocks) {
            boolean pair = (block.a.equals(user) && block.b.equals(with)) || (block.a.equals(with) && block.b.equals(user));
            // Blocks are in creation order, so the oldest are listed first, up to max.
            if (pair && block.start >= start && count < max) {
                reply.startInnerElement("chat", ARCHIVE).addAttribute("with", with)
                        .addAttribute("start", format(block.start)).endInnerElement();
                count++;
            }
        }
        // The result-set element is added only when something matched. Indices run 0 to count - 1,
        // so with 3 matches first is 0, last is 2 and count is 3.
        if (count > 0) {
            reply.startInnerElement("set", "http://jabber.org/protocol/rsm")
                    .startInnerElement("first").addAttribute("index", "0").addText("0").endInnerElement()
                    .startInnerElement("last").addText(String.valueOf(count - 1)).endInnerElement()
                    .startInnerElement("count").addText(String.valueOf(count)).endInnerElement()
                    .endInnerElement();
        }
        return reply.endInnerElement().build();
    }

    /** Answers a conversation request with the messages of the user's block that began at the given start. */
    synchronized Stanza conversation(IQStanza request, String user) {
        // A request without an item throws IndexOutOfBoundsException.
        XMLElement item = request.getFirstInnerElement().getInnerElementsNamed("item").get(0);
        String start = item.getInnerText().getText().trim();
        StanzaBuilder reply = StanzaBuilder.createIQStanza(request.getTo(), request.getFrom(), IQStanzaType.RESULT,
                request.getID()).startInnerElement("chat", ARCHIVE).addAttribute("start", start);
        for (Block block : blocks) {
            // The start must match to the millisecond as formatted. If two of the user's blocks
            // format alike, the first one wins.
            if ((block.a.equals(user) || block.b.equals(user)) && format(block.start).equals(start)) {
                String partner = block.a.equals(user) ? block.b : block.a;
                reply.addAttribute("with", partner);
                for (Object[] message : block.messages) {
                    // Seconds since the block started, truncated: a message 1999 ms in gives "1".
                    String secs = String.valueOf(((long) message[2] - block.start) / 1000);
                    // The partner's messages become from elements and the user's own become to
                    // elements.
                    if (message[0].equals(partner)) {
                        reply.startInnerElement("from", ARCHIVE).addAttribute("secs", secs).addAttribute("jid", partner);
                    } else {
                        reply.startInnerElement("to", ARCHIVE).addAttribute("secs", secs);
                    }
                    reply.startInnerElement("body", ARCHIVE).addText((String) message[1]).endInnerElement().endInnerElement();
                }
                break;
            }
        }
        // When no block matches, the chat element has a start but no with.
        return reply.endInnerElement().build();
    }

    /** One IQ handler for one namespace, answering gets with the given archive query. */
    class ArchiveHandler extends DefaultIQHandler {
        final String namespace;

        ArchiveHandler(String namespace) {
            this.namespace = namespace;
        }

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, namespace);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext server, SessionContext session) {
            String user = session.getInitiatingEntity().getBareJID().getFullQualifiedName();
            // Every namespace other than ARCHIVE gets a conversation answer.
            return namespace.equals(ARCHIVE) ? list(stanza, user) : conversation(stanza, user);
        }
    }

    class ArchiveModule extends DefaultModule {
        @Override
        public String getName() {
            return "archive";
        }

        @Override
        public String getVersion() {
            return "1";
        }

        @Override
        protected void addHandlerDictionaries(List<HandlerDictionary> dictionaries) {
            dictionaries.add(new NamespaceHandlerDictionary(ARCHIVE, new ArchiveHandler(ARCHIVE)));
            dictionaries.add(new NamespaceHandlerDictionary("urn:young:conversation",
                    new ArchiveHandler("urn:young:conversation")));
        }
    }

    /**
     * Client connections on one loopback address. Each session starts as if TLS were done, so the
     * stream features offer SASL right away and no STARTTLS; chat messages with a body are
     * archived on their way in.
     */
    class PlainEndpoint implements Endpoint {
        final InetSocketAddress address;
        final NioSocketAcceptor acceptor = new NioSocketAcceptor();
        ServerRuntimeContext context;

        PlainEndpoint(InetSocketAddress address) {
            this.address = address;
        }

        @Override
        public void setServerRuntimeContext(ServerRuntimeContext context) {
            this.context = context;
        }

        @Override
        public void start() throws java.io.IOException {
            acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            // Added after the codec, so it sees decoded stanzas; messages are recorded before the
            // handler passes them on.
            acceptor.getFilterChain().addLast("archive", new IoFilterAdapter() {
                @Override
                public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception {
                    SessionContext sessionContext = (SessionContext) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSION);
                    // The initiating entity is null until the session has authenticated, so
                    // nothing is recorded before login.
                    if (message instanceof Stanza && ((Stanza) message).getName().equals("message")
                            && ((Stanza) message).getTo() != null && sessionContext.getInitiatingEntity() != null
                            && !((Stanza) message).getInnerElementsNamed("body").isEmpty()) {
                        Stanza stanza = (Stanza) message;
                        XMLElement body = stanza.getInnerElementsNamed("body").get(0);
                        record(sessionContext.getInitiatingEntity().getBareJID().getFullQualifiedName(),
                                stanza.getTo().getBareJID().getFullQualifiedName(),
                                body.getInnerText() == null ? "" : body.getInnerText().getText());
                    }
                    next.messageReceived(session, message);
                }

                /**
                 * Vysper answers a presence probe from the contact's bare address; a server sends it
                 * from each available resource, as that resource's own presence, and its later
                 * unavailable presence comes from that same full address.
                 */
                @Override
                public void filterWrite(NextFilter next, IoSession session, WriteRequest request) throws Exception {
                    Stanza stanza = request.getMessage() instanceof StanzaWriteInfo
                            ? ((StanzaWriteInfo) request.getMessage()).getStanza() : null;
                    // Only available presence (no type) sent from a bare address is split;
                    // everything else passes unchanged.
                    List<String> resources = stanza != null && stanza.getName().equals("presence")
                            && stanza.getAttributeValue("type") == null && stanza.getFrom() != null
                            && stanza.getFrom().getResource() == null
                            ? context.getResourceRegistry().getAvailableResources(stanza.getFrom()) : null;
                    if (resources == null || resources.isEmpty()) {
                        next.filterWrite(session, request);
                        return;
                    }
                    for (int i = 0; i < resources.size(); i++) {
                        StanzaWriteInfo copy = new StanzaWriteInfo(StanzaBuilder.createForwardStanza(stanza,
                                EntityImpl.parseUnchecked(stanza.getFrom().getFullQualifiedName() + "/" + resources.get(i)),
                                stanza.getTo()), ((StanzaWriteInfo) request.getMessage()).isWriteProlog());
                        // Only the first copy carries the original future, so the writer is told
                        // of completion once; the other copies get their own requests.
                        next.filterWrite(session, i == 0 ? new DefaultWriteRequest(copy, request.getFuture(),
                                request.getDestination()) : new DefaultWriteRequest(copy));
                    }
                }
            });
            XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
                @Override
                public void sessionCreated(IoSession session) throws Exception {
                    super.sessionCreated(session);
                    ((SessionStateHolder) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER))
                            .setState(SessionState.ENCRYPTED);
                }
            };
            handler.setServerRuntimeContext(context);
            acceptor.setHandler(handler);
            acceptor.setReuseAddress(true);
            acceptor.bind(address);
        }

        @Override
        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
        }
    }
}
