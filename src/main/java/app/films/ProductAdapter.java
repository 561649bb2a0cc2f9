/*
 * Each bound row gets a new click listener that captures that position's FilmItem, so a recycled
 * row always opens the film it currently shows. The click copies the item's content mode, name,
 * code and cleaned price into the shared MfdcApp object and only then starts ProductView, which
 * reads them from there. The holder looks up its four views once when the row is created.
 */
package app.films;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmevio.MfdcApp;
import com.lanmevio.ProductView;
import com.lanmevio.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Search_Activity's results: poster, name, cast and price of each film. A tap opens the film in
 * ProductView.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
    private List<FilmItem> products;
    private Activity activity;
    private MfdcApp app;

    public ProductAdapter(RecyclerView recyclerView, List<FilmItem> products, Activity activity) {
        this.products = products;
        this.activity = activity;
        app = (MfdcApp) activity.getApplicationContext();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return products == null ? 0 : products.size();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(activity).inflate(R.layout.search_product_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        final FilmItem item = products.get(position);
        holder.nameView.setText(item.getTitle());
        holder.castView.setText(item.getActors());
        holder.priceView.setText(item.getPrice());
        // Picasso shows the placeholder while loading and the error drawable on failure, resized
        // to the poster view; unlike FilmListAdapter3 no centerCrop is applied.
        Picasso.get().load(item.getImageUrl()).fit().error(R.drawable.error).placeholder(R.drawable.progress_animation).into(holder.posterView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A premiere (HBL, "1") or a film ("0"): ProductView reads its name, code and price ("Rs. 250 /-" -> "250").
                app.setContentMode(item.getPcode().toUpperCase().contains("HBL") ? "1" : "0");
                app.setFilmName(item.getTitle());
                app.setProductCode(item.getPcode());
                // Each replace removes every occurrence; a price without those parts passes
                // through unchanged.
                app.setPrice(item.getPrice().replace("Rs. ", "").replace(" /-", ""));
                activity.startActivity(new Intent(activity, ProductView.class));
            }
        });
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView posterView;
        TextView nameView, castView, priceView;

        ProductViewHolder(View view) {
            super(view);
            posterView = (ImageView) view.findViewById(R.id.filmPoster);
            nameView = (TextView) view.findViewById(R.id.filmName);
            castView = (TextView) view.findViewById(R.id.filmCast);
            priceView = (TextView) view.findViewById(R.id.Pricing);
        }
    }
}
