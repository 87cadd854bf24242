/*
 * Lists the bands from BandData's shared instance and tracks one selected band as the only mutable
 * state. onBindViewHolder fills each row and gives both the row and its radio button one click
 * handler, which first calls selectBand and then reports the band to the listener. selectBand
 * stores the band and rebinds every row, so the checked radio always follows selectedBand as
 * compared by Band.equals.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Band;

import java.util.List;

import app.navigation.BandData;

/**
 * Rows of BandData's bands, each with its image and name; the selected band's radio button is
 * checked. A tap selects the row and reports the band; selectBand only marks it.
 */
public final class BandModelsAdapter extends RecyclerView.Adapter<BandModelsAdapter.BandViewHolder> {

    /**
     * Called only from a user tap on a row or its radio; calling selectBand directly does not
     * reach it.
     */
    public interface OnBandSelectedListener {
        void onBandSelected(Band band);
    }

    private final Context context;
    private final OnBandSelectedListener listener;
    /**
     * Fetched once when the adapter is built; adapter positions and getItemCount both index into
     * this list.
     */
    private final List<Band> bands = BandData.instance.getBands();
    /**
     * Null until the first selection, and while it is null no row's radio is checked.
     */
    private Band selectedBand;

    public BandModelsAdapter(Context context, OnBandSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void selectBand(Band band) {
        selectedBand = band;
        // Rebinding every row also clears the radio of the previously selected row, not just
        // checks the new one.
        notifyDataSetChanged();
    }

    @Override
    public BandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params resolve.
        return new BandViewHolder(LayoutInflater.from(context).inflate(R.layout.band_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BandViewHolder holder, int position) {
        final Band band = bands.get(position);
        holder.image.setImageResource(band.getImage());
        holder.name.setText(band.getName());
        holder.radio.setChecked(band.equals(selectedBand));
        // Listeners are reset on every bind, so a recycled holder always reports the band it was
        // last bound to.
        View.OnClickListener onClick = v -> {
            selectBand(band);
            listener.onBandSelected(band);
        };
        holder.itemView.setOnClickListener(onClick);
        // The radio button consumes its own clicks, so without this a tap on it would toggle it
        // locally without selecting or reporting the band.
        holder.radio.setOnClickListener(onClick);
    }

    @Override
    public int getItemCount() {
        return bands.size();
    }

    /**
     * Looks up the three child views once per inflated row so binding needs no further
     * findViewById calls.
     */
    public static final class BandViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final RadioButton radio;

        BandViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.band_item_image);
            name = itemView.findViewById(R.id.band_item_name);
            radio = itemView.findViewById(R.id.band_item_radio);
        }
    }
}
