/*
 * Transformer that serializes a LogEvent into an exactly sized byte array. The constructor is
 * private, so the shared instance is the only one.
 */
package cast.framework.internal;

import com.google.android.gms.internal.cast.CodedOutputStream;
import com.google.android.gms.internal.cast.LogEvent;
import com.google.android.gms.internal.cast.MessageLite;

import java.io.IOException;

public final class MessageSerializer implements com.google.android.datatransport.Transformer {
    
    public static final MessageSerializer instance = new MessageSerializer();
    
    private MessageSerializer() {
    }
    
    @Override
    public final Object apply(Object arg) {
        // An argument that is not a LogEvent fails here with ClassCastException.
        MessageLite message = (LogEvent) arg;
        try {
            // The array is sized from getSerializedSize, and checkNoSpaceLeft then fails if the
            // write did not fill the array exactly.
            byte[] bytes = new byte[message.getSerializedSize()];
            CodedOutputStream output = CodedOutputStream.newInstance(bytes);
            message.writeTo(output);
            output.checkNoSpaceLeft();
            return bytes;
        } catch (IOException e) {
            String className = message.getClass().getName();
            // The capacity adds 72, the length of the fixed message text, to the length of the
            // class name. The IOException is wrapped in an unchecked exception because apply
            // cannot declare it.
            throw new RuntimeException(new StringBuilder(className.length() + 72).append("Serializing ").append(className).append(" to a byte array threw an IOException (should never happen).").toString(), e);
        }
    }
}
