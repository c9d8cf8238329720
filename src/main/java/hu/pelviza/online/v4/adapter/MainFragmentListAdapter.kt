/*
 * Builds the rows of the home list from a HomeScreen that the constructor loads in two steps:
 * first categories, then a HomeScreenLoader. Once that load ends, the adapter stores the result,
 * hides the progress bar, notifies the completion listener and refreshes the list. Row 0 is always
 * a thumbnail slider. When the home screen has a promo, rows 1 to 3 are a news header, the promo
 * card and a recommended header, and event rows start at offset 4; otherwise they start at offset
 * 2. Event rows show the channel logo, programme, time, progress, rating and a favourite or ticket
 * button, and their clicks go to the OnItemClickListener.
 */
package hu.pelviza.online.v4.adapter

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import hu.pelviza.helper.Logger
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.HomeScreen
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.dialog.DialogBuilder
import hu.pelviza.online.v4.tasks.BitmapLoader
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener
import hu.pelviza.online.v4.tasks.HomeScreenLoader
import hu.pelviza.online.v4.utils.ReportSender
import hu.pelviza.online.v4.view.Animator
import hu.pelviza.online.v4.view.RatingView
import hu.pelviza.online.v4.view.RatioImageView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The progress bar is shown during loading and hidden on success or error. The completion listener
 * is called in both cases, so callers cannot tell from that call alone whether data arrived.
 */
class MainFragmentListAdapter(val mainActivity:MainActivity, progressBar:ProgressBar?, private val onItemClickListener:OnItemClickListener?, onCompletionListener:OnCompletionListener?):BaseAdapter() {
	/**
	 * Stays null until HomeScreenLoader finishes; while it is null, getCount reports 0 and the
	 * list is empty.
	 */
	var homeScreen:HomeScreen? = null
	/**
	 * The slider, promo header and recommended header are inflated once and returned as the same
	 * instance on every getView call, so they keep their state across scrolling.
	 */
	private var promoHeader:TextView? = null
	private var recommendedHeader:TextView? = null
	private var thumbnailAnimatorLayout:RelativeLayout? = null
	private var thumbnailAnimator:Animator? = null
	/**
	 * Arrow taps clear this flag so that the next automatic step from showNextThumbnail is skipped
	 * once, giving the user's choice time to stay visible.
	 */
	private var autoStepEnabled = true
	private val layoutInflater:LayoutInflater?

	init {
		// The safe cast can give null. In that case every inflate below yields null and each row
		// falls back to a bare View.
		layoutInflater = mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
		progressBar?.visibility = View.VISIBLE
		// The two checks in this callback are independent. An error reports completion, and any
		// non-null categories list still starts HomeScreenLoader.
		DigiOnline.loadCategories { categories, e ->
			if(e != null) {
				progressBar?.visibility = View.GONE
				onCompletionListener?.onComplete(this)
			}
			
			categories?.let {
				HomeScreenLoader(object:DataLoaderListener<HomeScreen>() {
					override fun onLoadStarted() {

					}

					// On failure homeScreen stays null, so the list remains empty after the
					// progress bar is hidden.
					override fun onLoadError(error:DataLoaderError) {
						Logger.logError(error.exception, ReportSender)
						progressBar?.visibility = View.GONE
						onCompletionListener?.onComplete(this@MainFragmentListAdapter)
					}

					// The data is stored before notifyDataSetChanged so that the refresh sees the
					// new count and rows.
					override fun onLoadFinished(data:HomeScreen) {
						homeScreen = data
						progressBar?.visibility = View.GONE
						onCompletionListener?.onComplete(this@MainFragmentListAdapter)
						notifyDataSetChanged()
					}
				}).start()
			}
		}
	}

	/**
	 * This is meant to be driven externally, once per auto-advance tick. Does nothing until the
	 * slider row has been created in getView, because thumbnailAnimator is null before then.
	 */
	fun showNextThumbnail() {
		if(autoStepEnabled) {
			try {
				// The animations are set again on each step because a right-arrow tap may have
				// left the reverse animations installed.
				thumbnailAnimator?.post(Runnable {
					thumbnailAnimator?.setInAnimation(mainActivity, R.animator.animation_in)
					thumbnailAnimator?.setOutAnimation(mainActivity, R.animator.animation_out)
					thumbnailAnimator?.showNext()
					Logger.logMessage(thumbnailAnimator?.lastVisiblePosition.toString(), Log.DEBUG)
				})
			} catch(e:Exception) {
			}
		} else {
			// Re-enables auto-stepping after exactly one skipped tick.
			autoStepEnabled = true
		}

	}

	override fun getCount():Int {
		homeScreen?.let {
			// For example, 10 events with a promo give 14 rows (slider, header, card, header,
			// events); without a promo they give 12.
			return it.size() + if(it.hasPromo()) 4 else 2
		}

		return 0
	}

	/**
	 * Maps list positions to HomeScreen events by subtracting the same offset that getView uses.
	 * For example, with a promo, position 4 returns event 0.
	 */
	override fun getItem(position:Int):Any? {
		// Thumb slider
		if(position == 0) {
			return null
		}

		homeScreen?.let {
			// (position - offset) , ahol: offset = (it.hasPromo() ? 4 : 2);
			return it.get(position - if(it.hasPromo()) 4 else 2)
		}

		return null
	}

	override fun getItemId(position:Int):Long {
		return position.toLong()
	}

	override fun getView(position:Int, convertView:View?, parent:ViewGroup?):View {
		if(position == 0) {
			// The slider is built only on the first request, and convertView is ignored. The
			// arrows are wired to the flipper that is looked up a few lines later.
			if(thumbnailAnimatorLayout == null) {
				val thumbnailAnimatorLayout = layoutInflater?.inflate(R.layout.thumbnail_flipper, parent, false)
				this@MainFragmentListAdapter.thumbnailAnimatorLayout = thumbnailAnimatorLayout as? RelativeLayout
				val leftArrow = this@MainFragmentListAdapter.thumbnailAnimatorLayout?.findViewById<View>(R.id.ms_arrow_left)
				val rightArrow = this@MainFragmentListAdapter.thumbnailAnimatorLayout?.findViewById<View>(R.id.ms_arrow_right)
				// Raised above the flipper so the arrows stay visible and clickable over the
				// thumbnails.
				leftArrow?.bringToFront()
				rightArrow?.bringToFront()

				// The left arrow moves forward with the normal animations, while the right arrow
				// moves backward with the reverse ones. Both stop the next automatic step.
				leftArrow?.setOnClickListener {
					autoStepEnabled = false
					thumbnailAnimator?.setInAnimation(mainActivity, R.animator.animation_in)
					thumbnailAnimator?.setOutAnimation(mainActivity, R.animator.animation_out)
					thumbnailAnimator?.showNext()
				}

				rightArrow?.setOnClickListener {
					autoStepEnabled = false
					thumbnailAnimator?.setInAnimation(mainActivity, R.animator.animation_in_reverse)
					thumbnailAnimator?.setOutAnimation(mainActivity, R.animator.animation_out_reverse)
					thumbnailAnimator?.showPrevious()
				}

				thumbnailAnimator = this@MainFragmentListAdapter.thumbnailAnimatorLayout?.findViewById(R.id.ms_flipper)
				// The flipper gets its own ThumbnailAdapter, which is handed the same item click
				// listener as this adapter.
				thumbnailAnimator?.let { it.setAdapter(ThumbnailAdapter(mainActivity, it, onItemClickListener)) }
				thumbnailAnimator?.setInAnimation(mainActivity, R.animator.animation_in)
				thumbnailAnimator?.setOutAnimation(mainActivity, R.animator.animation_out)
			}

			// A plain View is returned if inflation or the cast failed, since getView must not
			// return null.
			return thumbnailAnimatorLayout?:View(mainActivity)
		}

		homeScreen?.let {
			if(it.hasPromo() && position == 1) {
				if(promoHeader == null) {
					val promoHeader = layoutInflater?.inflate(R.layout.ms_label, parent, false)
					this.promoHeader = promoHeader as? TextView
					this.promoHeader?.setText(R.string.ss_news)
				}

				return promoHeader?:View(mainActivity)
			}

			// Unlike the headers, the promo card is inflated fresh on every call.
			if(it.hasPromo() && position == 2) {
				val promoContent = layoutInflater?.inflate(R.layout.news_holder_text, parent, false)
				val promoHolder = promoContent as? LinearLayout
				val promoImage = promoHolder?.findViewById<RatioImageView>(R.id.news_image)
				val imageUrl = homeScreen?.promoImage

				// The image is shown and loaded only when a promo image URL exists; otherwise it
				// is hidden.
				imageUrl?.let {
					promoImage?.visibility = View.VISIBLE
					val task = BitmapLoader("promo", imageUrl, object:DataLoaderListener<Bitmap>() {
						override fun onLoadStarted() {
							promoImage?.setImageBitmap(MainActivity.DEFAULT_BITMAP)
							try {
								// Sizes the placeholder by its own height divided by its width.
								// With no default bitmap this becomes 0 / 1, a ratio of 0.
								promoImage?.setHeightRatio((MainActivity.DEFAULT_BITMAP?.height ?: 0).toFloat() / (MainActivity.DEFAULT_BITMAP?.width ?: 1).toFloat())
							} catch(e:Exception) {
							}
						}

						override fun onLoadError(error:DataLoaderError) {
							// The tag is cleared only while it still holds this URL, so a later
							// getView can start the load again.
							if(promoImage?.tag == imageUrl) {
								promoImage?.tag = null
							}
							Logger.logError(error.exception, ReportSender)
						}

						override fun onLoadedFromCache(data:Bitmap) {
							promoImage?.setImageBitmap(data)
							try {
								// The height ratio follows the real bitmap: an 800 by 400 image
								// gives 400 / 800 = 0.5.
								promoImage?.setHeightRatio(data.height.toFloat() / data.width.toFloat())
							} catch(e:Exception) {
							}
						}

						override fun onLoadedFromMemoryCache(result:Bitmap) {
							promoImage?.setImageBitmap(result)
							try {
								promoImage?.setHeightRatio(result.height.toFloat() / result.width.toFloat())
							} catch(e:Exception) {
							}
						}

						override fun onLoadFinished(data:Bitmap) {
							promoImage?.setImageBitmap(data)
							try {
								promoImage?.setHeightRatio(data.height.toFloat() / data.width.toFloat())
							} catch(e:Exception) {
							}
						}
					})

					// The tag records which URL is loading, so the task starts only when the tag
					// differs from the URL.
					if(promoImage?.tag.toString() != imageUrl) {
						promoImage?.tag = imageUrl
						task.start()
					}
				}?:run {
					promoImage?.visibility = View.GONE
				}

				promoImage?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
					gravity = Gravity.CENTER
				}

				// This overwrites the URL tag with the promo link that the click listeners read.
				// After this, the error callback's comparison is made against promoUrl.
				promoImage?.tag = homeScreen?.promoUrl

				// Forwards the promo link only when the tag really is a String, so a missing
				// promoUrl makes the click do nothing.
				promoImage?.setOnClickListener { v ->
					(v.tag as? String)?.let {
						onItemClickListener?.onUrlClicked(this@MainFragmentListAdapter, it)
					}
				}

				val promoTitle = promoHolder?.findViewById<TextView>(R.id.news_title)
				val promoText = promoHolder?.findViewById<hu.pelviza.helper.view.TextView>(R.id.news_text)

				if(promoTitle != null) {
					promoTitle.text = this.homeScreen?.promoTitle ?: ""
				}

				if(promoText != null) {
					promoText.text = this.homeScreen?.promoText ?: ""
				}

				// Cleared first so that a combined "title. text" description is set only when both
				// parts exist.
				promoTitle?.contentDescription = ""
				promoText?.contentDescription = ""

				homeScreen?.let {
					if(it.promoTitle != null && this.homeScreen?.promoText != null) {
						val promoDescription = this.homeScreen?.promoTitle + ". " + this.homeScreen?.promoText
						promoTitle?.contentDescription = promoDescription
						promoText?.contentDescription = promoDescription
						promoImage?.contentDescription = promoDescription
					}
				}

				// Title, text and image share the same link tag, so clicking anywhere on the card
				// opens the same URL.
				promoTitle?.tag = homeScreen?.promoUrl
				promoText?.tag = homeScreen?.promoUrl

				promoTitle?.setOnClickListener { v ->
					(v.tag as? String)?.let {
						onItemClickListener?.onUrlClicked(this@MainFragmentListAdapter, it)
					}
				}

				promoText?.setOnClickListener { v ->
					(v.tag as? String)?.let {
						onItemClickListener?.onUrlClicked(this@MainFragmentListAdapter, it)
					}
				}

				return promoHolder?:View(mainActivity)
			}

			if(it.hasPromo() && position == 3) {
				if(recommendedHeader == null) {
					val recommendedHeader = layoutInflater?.inflate(R.layout.ms_label, parent, false)
					this.recommendedHeader = recommendedHeader as? TextView
					this.recommendedHeader?.setText(R.string.ss_recommended)
				}

				return recommendedHeader?:View(mainActivity)
			}

			// (position - offset) , ahol: offset = (it.hasPromo() ? 4 : 2);
			val mainListPosition = position - if(it.hasPromo()) 4 else 2

			// Out-of-range indices, such as position 1 when there is no promo, fall through to the
			// empty View at the end.
			if(it.size() > mainListPosition && mainListPosition > -1) {
				val event = it.get(mainListPosition)
				val eventHolder = layoutInflater?.inflate(R.layout.channel_holder, parent, false)
				val channelIcon = eventHolder?.findViewById<ImageView>(R.id.ch_icon)
				val channelTitle = eventHolder?.findViewById<TextView>(R.id.ch_title)
				val currentProgramTitle = eventHolder?.findViewById<TextView>(R.id.ch_program_title)
				val currentProgramDescription = eventHolder?.findViewById<TextView>(R.id.ch_program_description)
				val currentProgramTime = eventHolder?.findViewById<TextView>(R.id.ch_current_time)
				val currentProgramProgressBar = eventHolder?.findViewById<hu.pelviza.online.v4.view.ProgressBar>(R.id.ch_progress)
				val currentProgramPreviewButton = eventHolder?.findViewById<TextView>(R.id.ch_preview)
				val currentProgramInfo = eventHolder?.findViewById<TextView>(R.id.ch_current_info)
				val ratingView = eventHolder?.findViewById<RatingView>(R.id.ch_rating)
				val currentProgramShowFavoriteButton = eventHolder?.findViewById<TextView>(R.id.ch_favorite)

				// The preview and info controls are always hidden in this list.
				currentProgramPreviewButton?.visibility = View.INVISIBLE
				currentProgramInfo?.visibility = View.INVISIBLE

				if(currentProgramShowFavoriteButton != null) {
					// The channel is stored on the button so that the toggle listener can read it
					// back without capturing the event.
					currentProgramShowFavoriteButton.tag = event?.channel

					if(event?.channel?.isFavorite == true) {
						currentProgramShowFavoriteButton.setText(R.string.ic_heart)
						currentProgramShowFavoriteButton.contentDescription = event.channel?.streamName + ". " + mainActivity.getString(R.string.dsc_favorite_remove)
					} else {
						currentProgramShowFavoriteButton.setText(R.string.ic_heart_empty)
						currentProgramShowFavoriteButton.contentDescription = (event?.channel?.streamName ?: "") + ". " + mainActivity.getString(R.string.dsc_favorite_add)
					}

					// Flips isFavorite on the Channel object and updates the heart icon and its
					// spoken description to match the new state.
					currentProgramShowFavoriteButton.setOnClickListener { v ->
						(v as? TextView)?.let { button ->
							(button.tag as? Channel)?.let {
								if(it.isFavorite) {
									button.setText(R.string.ic_heart_empty)
									button.contentDescription = it.streamName + ". " + mainActivity.getString(R.string.dsc_favorite_add)
									it.isFavorite = false
								} else {
									button.setText(R.string.ic_heart)
									button.contentDescription = it.streamName + ". " + mainActivity.getString(R.string.dsc_favorite_remove)
									it.isFavorite = true
								}
							}
						}
					}

					event?.channel?.let {
						// For a paid channel without a ticket hash, the favourite button is reused
						// as a ticket button, but only when a click listener exists.
						if(event.channel.isPaid) {
							if(event.ticket?.hash == null || event.ticket.hash.isEmpty()) {
								run {
									onItemClickListener?.let {
										// The buy listener expects an Event in the tag, which the
										// no-password branch below sets.
										currentProgramShowFavoriteButton.setOnClickListener { v ->
											(v.tag as? Event)?.let {
												it.let {
													onItemClickListener.onEventBuyClicked(this@MainFragmentListAdapter, it)
												}
											}
										}

										// The stored ticket for this event decides whether the
										// button offers a purchase or shows an existing password.
										val ticket = Database.getTicket(event.id)

										if(ticket.password == null || ticket.password.isEmpty()) {
											currentProgramShowFavoriteButton.setText(R.string.ic_card)
											currentProgramShowFavoriteButton.setTextColor(mainActivity.resources.getColor(R.color.digi_blue_negative))
											currentProgramShowFavoriteButton.visibility = View.VISIBLE
											currentProgramShowFavoriteButton.tag = event
										} else {
											// When a password exists, the buy listener is replaced
											// by one that shows the password in a dialog.
											currentProgramShowFavoriteButton.setText(R.string.ic_card_ok)
											currentProgramShowFavoriteButton.setTextColor(mainActivity.resources.getColor(R.color.dk_green))
											currentProgramShowFavoriteButton.visibility = View.VISIBLE
											currentProgramShowFavoriteButton.setText(R.string.ss_show_password)
											currentProgramShowFavoriteButton.tag = ticket.password
											currentProgramShowFavoriteButton.setOnClickListener {
												DialogBuilder(mainActivity).let { dialogBuilder ->
													dialogBuilder.setTitle(R.string.ss_ticket_password)
													dialogBuilder.setMessage(ticket.password)
													dialogBuilder.setNegativeButton(R.string.ss_close, null)
													dialogBuilder.show()
												}
											}
										}
									}
								}
							}
						}
					}
				}

				currentProgramTitle?.text = event?.name ?: ""
				currentProgramDescription?.text = event?.description ?: ""

				// A current programme shows its interval and a progress bar running from 0 to its
				// length. Others show an "MM.dd " date before the interval, and their bar is
				// hidden.
				if(event?.isCurrent == true) {
					currentProgramTime?.text = event.interval
					currentProgramProgressBar?.visibility = View.VISIBLE
					currentProgramProgressBar?.setMaximum(event.length)
					currentProgramProgressBar?.setProgress(event.elapsedTime)
				} else {
					@Suppress("SetTextI18n")
					currentProgramTime?.text = String.format(Locale.ENGLISH, "%s%s", event?.getDate("MM.dd "), event?.interval)
					currentProgramProgressBar?.visibility = View.GONE
				}

				// The rating badge appears only when the rating country equals "hun", ignoring
				// case.
				if(event?.ratingCountry != null && event.ratingCountry.compareTo("hun", true) == 0) {
					ratingView?.visibility = View.VISIBLE
					ratingView?.setRating(event.ratingValue)
				} else {
					ratingView?.visibility = View.GONE
				}

				// The channel reaches the listener through the row's tag, which is set further
				// below.
				eventHolder?.setOnClickListener { v ->
					onItemClickListener?.let {
						onItemClickListener.onChannelItemClicked(this@MainFragmentListAdapter, v.tag as? Channel)
					}
				}

				channelIcon?.setImageBitmap(MainActivity.DEFAULT_BITMAP)
				channelTitle?.text = event?.channel?.streamName ?: ""

				// Each callback sets the logo only while the row's tag is still this event's
				// channel, so a late result cannot overwrite another channel's logo.
				val channelIconTask = BitmapLoader(event?.channel?.logoKey, event?.channel?.logoUrl ?: "", object:DataLoaderListener<Bitmap>() {
					override fun onLoadStarted() {
						channelIcon?.setImageBitmap(MainActivity.DEFAULT_BITMAP)
					}

					override fun onLoadError(error:DataLoaderError) {
						Logger.logError(error.exception, ReportSender)
					}

					override fun onLoadedFromCache(data:Bitmap) {
						super.onLoadedFromCache(data)
						if(event?.channel == eventHolder?.tag) {
							channelIcon?.setImageBitmap(data)
						}
					}

					override fun onLoadedFromMemoryCache(result:Bitmap) {
						super.onLoadedFromMemoryCache(result)
						if(event?.channel == eventHolder?.tag) {
							channelIcon?.setImageBitmap(result)
						}
					}

					override fun onLoadFinished(data:Bitmap) {
						super.onLoadedFromServer(data)
						if(event?.channel == eventHolder?.tag) {
							channelIcon?.setImageBitmap(data)
						}
					}
				})

				channelIconTask.setSquareSize(200)

				// A freshly inflated row has a null tag, so the load starts whenever the event has
				// a channel.
				if(eventHolder?.tag != event?.channel) {
					eventHolder?.tag = event?.channel
					channelIconTask.start()
				}

				// For a current programme, the spoken length uses lengthMinutes and the elapsed
				// seconds divided by 60; for example, 1830 seconds reads as 30. For others, the
				// start time (startSec × 1000 ms) is compared with TimeUtils.getEndOfCurrentDay():
				// earlier starts use the time-only pattern, and later ones add month and day.
				val contentDescriptionLength = if(event?.isCurrent == true) mainActivity.getString(R.string.dsc_length) + ": " + event.lengthMinutes + " " + mainActivity.getString(R.string.dsc_minute) + ". " + mainActivity.getString(R.string.dsc_elapsed) + " " + event.elapsedTime / 60 + " " + mainActivity.getString(R.string.dsc_minute) else if(event != null) {
					val startSec = event.startSec
					val nowMs = TimeUtils.getEndOfCurrentDay()
					val startMs = startSec * 1000

					if(nowMs > startMs) {
						mainActivity.getString(R.string.dsc_starts) + " " + SimpleDateFormat("HH 'óra' mm 'perckor'", Locale.ENGLISH).format(Date(startMs))
					} else {
						mainActivity.getString(R.string.dsc_starts) + " " + SimpleDateFormat("MMMM d HH 'óra' mm 'perckor'", Locale.getDefault()).format(Date(startMs))
					}
				} else ""

				// Lowercasing lets "X" match as well; "x" reuses the 18 rating text, and unknown
				// values add nothing.
				val contentDescriptionRating = when(event?.ratingValue?.lowercase(Locale.ROOT) ?: "") {
					"6" -> mainActivity.getString(R.string.dsc_rating) + ": " + mainActivity.getString(R.string.dsc_rating_6)
					"12" -> mainActivity.getString(R.string.dsc_rating) + ": " + mainActivity.getString(R.string.dsc_rating_12)
					"15" -> mainActivity.getString(R.string.dsc_rating) + ": " + mainActivity.getString(R.string.dsc_rating_15)
					"16" -> mainActivity.getString(R.string.dsc_rating) + ": " + mainActivity.getString(R.string.dsc_rating_16)
					"18" -> mainActivity.getString(R.string.dsc_rating) + ": " + mainActivity.getString(R.string.dsc_rating_18)
					"x" -> mainActivity.getString(R.string.dsc_rating) + ": " + mainActivity.getString(R.string.dsc_rating_18)
					else -> ""
				}

				// The parts are always joined with ". ", so an empty rating or length still leaves
				// its separators in place.
				eventHolder?.contentDescription = (event?.channel?.streamName ?: "") + ". " + event?.name + ". " + contentDescriptionRating + ". " + contentDescriptionLength + "."
				return eventHolder?:View(mainActivity)
			}
		}

		// Reached when homeScreen is null or the index is out of range.
		return View(mainActivity)
	}
}
