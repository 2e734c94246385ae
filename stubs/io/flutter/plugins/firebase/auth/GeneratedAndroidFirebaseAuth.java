// Stand-in for FlutterFire auth's pigeon GeneratedAndroidFirebaseAuth: two of its message-handler lambdas.
package io.flutter.plugins.firebase.auth;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

public class GeneratedAndroidFirebaseAuth {
    /** Pigeon's error reply: exception class name, message and details. */
    static ArrayList<Object> wrapError(Throwable exception) {
        ArrayList<Object> errorList = new ArrayList<>(3);
        errorList.add(exception.toString());
        errorList.add(exception.getClass().getSimpleName());
        errorList.add(null);
        return errorList;
    }

    public interface GenerateInterfaces {
        /** The Firebase Auth backend is not rebuilt here: the call is answered with an error. */
        static void a(GenerateInterfaces api, Object message, BasicMessageChannel.Reply<Object> reply) {
            reply.reply(wrapError(new UnsupportedOperationException("No Firebase Auth backend")));
        }
    }

    public interface MultiFactoResolverHostApi {
        /** The Firebase Auth backend is not rebuilt here: the call is answered with an error. */
        static void e(MultiFactoResolverHostApi api, Object message, BasicMessageChannel.Reply<Object> reply) {
            reply.reply(wrapError(new UnsupportedOperationException("No Firebase Auth backend")));
        }
    }
}
