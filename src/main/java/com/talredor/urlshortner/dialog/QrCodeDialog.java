/*
 * Dialog that shows a QR code for a short URL and lets the user open, share or save it. showQrCode
 * is the entry point: its show() call runs onCreate, which binds the views that the rest of the
 * method and the callback use. A background QrBitmapTask builds the bitmap and hands it, on the
 * main thread, to QrBitmapCallback. The callback stores it in qrBitmap, the field the share and
 * save listeners read, so until it arrives sharing does nothing.
 */
package com.talredor.urlshortner.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talredor.urlshortner.R;
import com.talredor.urlshortner.activities.QrCodeActivity;
import com.talredor.urlshortner.util.PermissionChecker;
import com.talredor.urlshortner.util.ShareIntents;
import com.talredor.urlshortner.util.UrlUtils;

import androidx.core.app.ActivityCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Regex;

import java.io.ByteArrayOutputStream;

public final class QrCodeDialog extends Dialog {
  /**
   * Null until the background task finishes, and set only by QrBitmapCallback.
   */
  private Bitmap qrBitmap;

  private ImageView qrImageView;

  private ProgressBar progressBar;

  private ImageButton shareButton;

  private ImageButton saveButton;

  /**
   * Kept for the permission request, which needs an Activity rather than the dialog's Context.
   */
  private final Activity activity;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.dialog_qrcode);
    progressBar = this.findViewById(R.id.pb);
    qrImageView = this.findViewById(R.id.ivQrCode);
    shareButton = this.findViewById(R.id.ibShare);
    saveButton = this.findViewById(R.id.ibSaveGallery);
  }

  public final Activity getActivity() {
    return this.activity;
  }

  public final void showQrCode(final String shortUrl) {
    Intrinsics.checkNotNullParameter(shortUrl, "shortUrl");
    // show() comes first because the views are bound in onCreate, which the first show() triggers.
    show();
    Function1 callback = new QrBitmapCallback();
    // The task runs asynchronously, so the listeners below are attached before the bitmap exists.
    new QrBitmapTask(callback).execute(new String[]{shortUrl});
    ImageView target = qrImageView;
    // An unbound view throws here, before any listener is attached.
    if(target == null) {
      Intrinsics.throwUninitializedPropertyAccessException("ivQrCode");
      throw null;
    } else {
      target.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          ByteArrayOutputStream stream = new ByteArrayOutputStream();
          Bitmap bitmap = qrBitmap;
          if(bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
          }

          // Opens QrCodeActivity, passing the short URL under the "ShortUrl" extra.
          Intent intent = new Intent(getContext(), QrCodeActivity.class);
          intent.putExtra("ShortUrl", shortUrl);
          getContext().startActivity(intent);
        }
      });
      target = this.shareButton;
      if(target == null) {
        Intrinsics.throwUninitializedPropertyAccessException("ibShare");
        throw null;
      } else {
        target.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            try {
              Context context = getContext();
              ShareIntents shareIntents = ShareIntents.INSTANCE;
              Context intentContext = getContext();
              Intrinsics.checkNotNullExpressionValue(intentContext, "context");
              Bitmap bitmap = qrBitmap;
              // Tapping share before generation finishes returns silently, with no toast.
              if(bitmap == null) {
                return;
              }

              context.startActivity(shareIntents.createQrShareIntent(intentContext, bitmap));
            } catch (Exception e) {
              Context context = getContext();
              String message = getContext().getString(R.string.qr_sharing_failed);
              // Any failure building or starting the share intent ends here.
              Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
          }
        });
        target = saveButton;
        if(target == null) {
          Intrinsics.throwUninitializedPropertyAccessException("ibSaveGallery");
          throw null;
        } else {
          target.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              String[] permissionInfo = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
              // Without the permission this click saves nothing; the result of the request is
              // delivered to the activity with request code 2.
              if(PermissionChecker.hasPermissions(getContext(), permissionInfo)) {
                try {
                  // Strip punctuation so the URL can serve as a file name.
                  String text = new Regex("[^\\w\\s]").replace(shortUrl, "");
                  Uri unpunctuatedUrl = UrlUtils.Companion.saveQrToStorage(qrBitmap, text);
                  UrlUtils.Companion c = UrlUtils.Companion;
                  if(unpunctuatedUrl != null) {
                    Context context = getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "context");
                    c.addImageToGallery(unpunctuatedUrl, context);
                    Toast.makeText(getContext(), getContext().getString(R.string.qr_saved_gallery), Toast.LENGTH_SHORT).show();
                    return;
                  }
                  // A null Uri reaches this throw, and the catch below turns it into the same
                  // save-failed toast as any other error.
                  Intrinsics.throwNpe();
                } catch (Exception e) {
                  Toast.makeText(getContext(), getContext().getString(R.string.qr_save_failed), Toast.LENGTH_SHORT).show();
                  return;
                }
                throw null;
              }
              ActivityCompat.requestPermissions(getActivity(), permissionInfo, 2);
            }
          });
        }
      }
    }
  }

  public QrCodeDialog(Activity activity) {
    super(activity);
    Intrinsics.checkNotNullParameter(activity, "activity");
    this.activity = activity;
  }

  // Generates the QR bitmap off the main thread and hands it to the callback.
  public static final class QrBitmapTask extends AsyncTask<String, Void, Bitmap> {
    private final Function1<Bitmap, Unit> callback;

    @Override
    protected Bitmap doInBackground(String... params) {
      Intrinsics.checkNotNullParameter(params, "params");
      // Only the first string is used, and showQrCode passes exactly one.
      String url = params[0];
      UrlUtils.Companion utils = UrlUtils.Companion;
      if(url == null) {
        Intrinsics.throwNpe();
        throw null;
      }

      return utils.generateQrCode(url);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      // AsyncTask runs this on the main thread, so the callback can touch views.
      this.callback.invoke(bitmap);
    }

    public QrBitmapTask(Function1<? super Bitmap, Unit> callback) {
      super();
      Intrinsics.checkNotNullParameter(callback, "callback");
      this.callback = (Function1<Bitmap, Unit>) callback;
    }
  }

  final class QrBitmapCallback extends Lambda implements Function1 {
    public final void onQrReady(Bitmap bitmap) {
      // Storing the bitmap here is what lets the share and save listeners act.
      qrBitmap = bitmap;
      // This callback runs after show() has bound the views. The progress bar stops taking space
      // once the code shows.
      progressBar.setVisibility(View.GONE);
      qrImageView.setImageBitmap(qrBitmap);
    }

    QrBitmapCallback() {
      // The 1 is the function's arity: it takes one argument.
      super(1);
    }

    @Override
    public Object invoke(Object value) {
      this.onQrReady((Bitmap) value);
      return Unit.INSTANCE;
    }
  }
}
