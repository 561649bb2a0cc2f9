/*
 * A payment screen for one order. It reads ORDER_ID, CUST_ID, TXN_AMOUNT, PCODE and FilmName from
 * the launching intent, shows them, and draws a QR code of the order details. The Paytm button
 * sets pendingAction to 500 and runs a BackgroundTask that forwards four extras to
 * CallPaytmGateway. The CCAvenue button forwards the same extras plus FilmName to
 * User_Information. Tapping the QR image saves it as a PNG in Downloads and opens a share chooser
 * for that file. onCreate reads the extras directly, so the launching intent must carry them.
 */
package com.lanmevio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.films.BackgroundTask;
import app.films.ProgressDialogFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Select_Payment_Gateway extends AppCompatActivity {

    /**
     * Colors for dark and light modules in createQrBitmap; static, so every instance shares them.
     */
    public static int backgroundColor = Color.WHITE;
    public static int foregroundColor = Color.BLACK;
    private TextView deviceIdView, orderIdView, productNameView, amountView, mobileView;
    private ImageView qrImageView;
    public Toolbar toolbar;
    private MfdcApp app;
    private Button paytmButton, ccAvenueButton;
    Activity activity = this;
    final Context context = this;
    private Intent intent;
    protected ProgressDialog progressDialog;
    /**
     * 500 means a Paytm launch is pending; it is cleared before launching so the same request
     * can't launch twice.
     */
    private int pendingAction = 0;

    /**
     * Copies four extras from the launching intent; unlike the CCAvenue path, FilmName is not
     * passed on.
     */
    public void launchPaytmGateway() {
        //Modes : 500-pay
        Intent gatewayIntent = new Intent(context, CallPaytmGateway.class);
        gatewayIntent.putExtra("ORDER_ID", intent.getExtras().getString("ORDER_ID"));
        gatewayIntent.putExtra("CUST_ID", intent.getExtras().getString("CUST_ID"));
        gatewayIntent.putExtra("TXN_AMOUNT", intent.getExtras().getString("TXN_AMOUNT"));
        gatewayIntent.putExtra("PCODE", intent.getExtras().getString("PCODE"));
        context.startActivity(gatewayIntent);
    }

    /**
     * Asks ZXing for a 500 by 500 QR matrix and colors each module. Returns null if encoding
     * fails.
     */
    Bitmap createQrBitmap(String qrCodeData) {
        try {
            MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
            com.google.zxing.common.BitMatrix bitMatrix = qrCodeWriter.encode(qrCodeData, BarcodeFormat.QR_CODE, 500, 500, null);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();

            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                // Row-major index: with width 500, module (3, 2) lands at pixels[2 * 500 + 3] =
                // 1003.
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? foregroundColor : backgroundColor;
                }
            }

            Bitmap qrBitmap;
            qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(pixels, 0, 500, 0, 0, width, height);

            return qrBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The dialog can't be dismissed by the user; it closes when onPostExecute runs after the
     * launch attempt.
     */
    void runPaytmPayment() {
        BackgroundTask task = new BackgroundTask(activity) {
            @Override
            public void doInBackground() {
                try {
                    // Acts only on the 500 set by the Paytm button just before this task started.
                    if (pendingAction == 500) {
                        pendingAction = 0;
                        launchPaytmGateway();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPostExecute() {
                progressDialog.dismiss();
            }

            @Override
            public void onPreExecute() {
                progressDialog = ProgressDialogFactory.createProgressDialog(context);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        };
        task.execute();
    }

    public Uri saveImageToDownloads(ImageView imageView) {
        Uri imageUri = null;
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();
            try {
                File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File imageFile = new File(downloadsDir, "share_image_" + System.currentTimeMillis() + ".png");
                // Creates the Downloads folder if it is missing.
                imageFile.getParentFile().mkdirs();

                FileOutputStream fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.close();

                imageUri = Uri.fromFile(imageFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return imageUri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_payment_gateway);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);
        app = (MfdcApp) context.getApplicationContext();

        intent = getIntent();
        qrImageView = (ImageView) findViewById(R.id.imageViewResult);
        deviceIdView = (TextView) findViewById(R.id.textValue_DeviceID);
        orderIdView = (TextView) findViewById(R.id.textValue_TempOrderID);
        productNameView = (TextView) findViewById(R.id.textValue_ProductName);
        amountView = (TextView) findViewById(R.id.textValue_Amt);
        mobileView = (TextView) findViewById(R.id.textValue_RMN);

        deviceIdView.setText(intent.getExtras().getString("CUST_ID"));
        orderIdView.setText(intent.getExtras().getString("ORDER_ID"));
        productNameView.setText(intent.getExtras().getString("FilmName"));
        amountView.setText(intent.getExtras().getString("TXN_AMOUNT"));
        mobileView.setText(app.getPhoneNumber());

        paytmButton = (Button) findViewById(R.id.pay_now_paytm);
        ccAvenueButton = (Button) findViewById(R.id.pay_now_ccavenue);
        qrImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null Uri, returned when the image isn't a bitmap or the write failed, makes
                // toString throw. The catch below then skips sharing.
                Uri imageUri = saveImageToDownloads(qrImageView);
                try {
                    app.setTempFilePath(imageUri.toString());
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("image/*");
                    // The instructions are joined with the platform line separator so each step
                    // shows on its own line.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Pay" + System.getProperty("line.separator") + "Scan the QR Code Using Our MFDC Apps " + System.getProperty("line.separator") + "Open MFDC APP, In Home Page Open Left Side Menu, And Click on Pay For Other Option" + System.getProperty("line.separator") + "Click On Scan Now, You will Asked to install Sacnner From Play Store Please Install It, After Installation click on Scan Now Button Once Again, And Scan the code" + System.getProperty("line.separator") + " https://play.google.com/store/apps/details?id=com.lanmevio&hl=en_IN");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                    context.startActivity(Intent.createChooser(shareIntent, "Share Image"));

                } catch (Exception e) {
                }

            }
        });

        paytmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Must be set before runPaytmPayment, whose background step checks it.
                pendingAction = 500;
                runPaytmPayment();

            }
        });
        ccAvenueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local intent shadows the field, so the outer intent's extras are read
                // through Select_Payment_Gateway.this.intent.
                Intent intent = new Intent(context, User_Information.class);
                intent.putExtra("ORDER_ID", Select_Payment_Gateway.this.intent.getExtras().getString("ORDER_ID"));
                intent.putExtra("CUST_ID", Select_Payment_Gateway.this.intent.getExtras().getString("CUST_ID"));
                intent.putExtra("TXN_AMOUNT", Select_Payment_Gateway.this.intent.getExtras().getString("TXN_AMOUNT"));
                intent.putExtra("PCODE", Select_Payment_Gateway.this.intent.getExtras().getString("PCODE"));
                intent.putExtra("FilmName", Select_Payment_Gateway.this.intent.getExtras().getString("FilmName"));

                context.startActivity(intent);
            }
        });

        try {
            // Joins seven fields with commas: customer ID, phone, order ID, app price, PCODE,
            // product name and image URL. For example "C1,PHONE,O7,250,X9,Title,IMG". If encoding
            // fails, the image stays empty.
            String qrCodeData = deviceIdView.getText().toString() + "," + app.getPhoneNumber() + "," + orderIdView.getText().toString() + "," + app.getPrice() + "," + intent.getExtras().getString("PCODE") + "," + productNameView.getText().toString() + "," + app.getImageUrl();
            Bitmap qrBitmap = createQrBitmap(qrCodeData);
            qrImageView.setImageBitmap(qrBitmap);
        } catch (Exception e) {
        }
    }
}
