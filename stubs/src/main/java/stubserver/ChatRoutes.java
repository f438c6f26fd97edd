// Stand-in for the app's backend: the calls of chat (EzChatApi, conversations, groups, messages).
package stubserver;

final class ChatRoutes {

    private ChatRoutes() {
    }

    /** The reply to a call of this part, or null when the call is not one of its own. */
    static StubServer.Resp handle(StubServer.Req r) {
        return null;
    }
}
