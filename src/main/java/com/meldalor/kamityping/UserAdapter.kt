package com.meldalor.kamityping

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.meldalor.kamityping.network.LoadScoreApi.RankingDataRow

/**
 * A class to make list items of scores.
 * This class inflate a listitem(score_list_item.xml) with scores in ListView.
 */
@SuppressLint("SetTextI18n")
class UserAdapter(
    private val context: Context,
    viewId: Int,
    dataRows: ArrayList<RankingDataRow>,
    private val highlightRank: Int
) : ArrayAdapter<RankingDataRow>(context, viewId, dataRows) {
    private val inflater = LayoutInflater.from(context)

    /**
     * This is a ViewHolder class to remember views necessary in a list item, which are
     * TextView that display a score, TextView that display a no, TextView that display a
     * kami level, TextView that display a user name, and the container layout.
     */
    private class ViewHolder(view: View) {
        val scoreText: TextView = view.findViewById(R.id.list_score)
        val numberText: TextView = view.findViewById(R.id.list_no)
        val kamiText: TextView = view.findViewById(R.id.kamiTextView)
        val usernameText: TextView = view.findViewById(R.id.list_username)
        val container: LinearLayout = view.findViewById(R.id.list_container)
    }

    /**
     * Create and register a score list item with ViewHolder and return it.
     */
    private fun createItemView(parent: ViewGroup?): View {
        val view = inflater.inflate(R.layout.score_list_item, parent, false)
        view.tag = ViewHolder(view)
        return view
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so it is not stable when the rows change.
        return position.toLong()
    }

    // convertView is null when there is no view to reuse
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var tempConvertView = convertView              // to avoid a warning
        if (tempConvertView == null) {
            // Create and register a new ViewHolder if convertView is null
            tempConvertView = createItemView(parent)
        }

        // 10位以内を王冠アイコンにする（ソフトキーボード使用時は指アイコン）
        val rowData = getItem(position)!!
        // The tag is set only in createItemView, so every recycled view must come from this
        // adapter.
        val holder = tempConvertView!!.tag as ViewHolder
        // Ranks 1 to 10 get the crown icon.
        val crownStr = if (rowData.no <= 10) "\uD83D\uDC51 " else ""
        // A soft-keyboard row shows the finger icon in place of the crown, never both.
        val keyboardStr = if (rowData.isSoftKeyboard == 1) "\uD83D\uDC46 " else crownStr
        holder.numberText.text = String.format("%sNo.%d", keyboardStr, rowData.no)
        holder.scoreText.text = String.format("%.2f %s", rowData.score, context.getString(R.string.wpm))
        // Each row must carry a kami value, or this line throws.
        holder.kamiText.text = String.format("Lv %d %s", rowData.kami!!.level, rowData.kami.name)
        holder.usernameText.text = rowData.username

        // 自分の順位にハイライトする
        holder.container.setBackgroundResource(
            if (rowData.no == highlightRank) R.color.colorAccent
            else R.color.color2
        )
        return tempConvertView
    }
}
