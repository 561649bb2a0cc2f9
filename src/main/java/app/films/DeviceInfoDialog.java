/*
 * Shows a modal dialog with the device ID, the phone number and a QR code of both, plus a video
 * playlist link and an account page link. show() stores the activity and the application object in
 * fields, fills the text views from MfdcApp and wires the three click handlers. It then encodes
 * the shown device ID and phone as QR text through createQrBitmap. The click handlers read those
 * fields, so they rely on show() having run first. The QR colours come from two static fields
 * shared by every instance.
 */
package app.films;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevio.Browser;
import com.lanmevio.MfdcApp;
import com.lanmevio.R;

public class DeviceInfoDialog {

    /**
     * Colour for dark QR modules; being static, a change affects every QR built afterwards by any
     * instance.
     */
    public static int foregroundColor = Color.BLACK;
    ServerClient apiClient = new ServerClient();
    public static int backgroundColor = Color.WHITE;
    final String version = "4.6";
    private TextView deviceIdText;
    private TextView referralCodeText;
    private ImageView qrImage;
    private int flags = 0;
    private TextView tutorsLink;
    private TextView accountLink;
    private MfdcApp app;
    private Activity activity;



    // Encodes the text as a 500x500 QR code image
    Bitmap createQrBitmap(String inputValue) {
        try {

            com.google.zxing.MultiFormatWriter writer = new com.google.zxing.MultiFormatWriter();
            // Asks ZXing for a 500x500 QR matrix with no encoding hints; any encoding failure
            // lands in the catch below and the method returns null.
            com.google.zxing.common.BitMatrix bitMatrix = writer.encode(inputValue, com.google.zxing.BarcodeFormat.QR_CODE, 500, 500, null);

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            // Fills the pixel array row by row: module (x, y) goes to index y*width + x, so with
            // width 500 the module at x=3, y=2 lands at index 1003.
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ?
                            DeviceInfoDialog.foregroundColor : DeviceInfoDialog.backgroundColor;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 500, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void show(Activity act) {
        // custom dialog
        Dialog dialog = new Dialog(act);
        activity = act;
        app = (MfdcApp) act.getApplicationContext();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps leave it open; only the OK button below
        // dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.my_device_info);
        qrImage = (ImageView) dialog.findViewById(R.id.imageViewResult);
        Button dialogOk = (Button) dialog.findViewById(R.id.mydevice_ok);

        TextView phone = (TextView) dialog
                .findViewById(R.id.editText1);
        deviceIdText = (TextView) dialog.findViewById(R.id.textView7);
        referralCodeText = (TextView) dialog.findViewById(R.id.referalCode);
        referralCodeText.setText(app.getVideoQuality());
        phone.setText(app.getPhoneNumber());
        deviceIdText.setText(app.getDeviceID());
        tutorsLink = (TextView) dialog.findViewById(R.id.tutors);
        accountLink = (TextView) dialog.findViewById(R.id.myAccount);
        tutorsLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                try {
                    // If no app can open the link, the exception is swallowed and the tap has no
                    // visible effect.
                    try {
                        String uRl = "https://www.youtube.com/playlist?list=PLAYLIST_ID";

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uRl));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {

                        }
                    } catch (Exception e) {

                    }
                } catch (Exception excep) {

                }

            }
        });

        accountLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                try {
                    // The URL, carrying the device ID and phone as query parameters, is stored on
                    // the application object before Browser is started.
                    app.setBrowserUrl("https://films.example/shjdasd4554bxbuybgyubujshcnnj/myReferral.aspx?did=" + app.getDeviceID() + "&phoneno=" + app.getPhoneNumber());
                    Intent intent = new Intent(activity, Browser.class);
                    activity.startActivity(intent);
                } catch (Exception excep) {

                }

            }
        });
        dialogOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }


        });
        try {
            // The QR text is read back from the views just filled and joined by a comma, e.g.
            // device ID abc and phone 123 encode as abc,123.
            Bitmap qrBitmap = createQrBitmap(deviceIdText.getText().toString() + "," + phone.getText().toString());
            qrImage.setImageBitmap(qrBitmap);
        } catch (Exception e) {

        }

        dialog.show();
    }

}
