package com.sellerex.id.ui.ingamechat

import accountserver.AccountServer
import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import chat.ChatMessageRow
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import host.HostExample
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.lang.ref.WeakReference

/**
 * The full-screen chat against the stand-in server: a message sent in the chat comes back in its feed, which the
 * embedded chat window shows too.
 * Native graphics, as in HostExample, also gives it a sandbox of its own: the facade's services, made once
 * per sandbox, keep the server address of the first test that made them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port")
class ChatTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun aSentMessageComesBackInTheFeed() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        SupercellId.weakContext = WeakReference(game.applicationContext)
        SupercellId.delegate = HostExample.PrintingDelegate(HostExample.configuration(server.start()))
        SupercellId.updateSharedServices()
        server.addAccount("ann@example.com", "Ann")
        SupercellId.loadAccount("ann@example.com", HostExample.loginToken(server, "ann@example.com"), false)

        SupercellId.present(game, PresentationInfo.Chat("feed-1"))
        val activity = HostExample.openStartedActivity(game)
        HostExample.runUi()

        activity.findViewById<EditText>(R.id.editMessageView).setText("  hello clan  ")
        activity.findViewById<WidthAdjustingMultilineButton>(R.id.sendMessageButton).performClick()
        assertEquals("", activity.findViewById<EditText>(R.id.editMessageView).text.toString())
        HostExample.runUi()

        val rows = (activity.findViewById<RecyclerView>(R.id.messagesList).adapter as ChatFragment.MessagesAdapter).items
        val messages = rows.filterIsInstance<ChatMessageRow>()
        assertEquals(listOf("hello clan"), messages.map { it.chatMessage.message })
        assertEquals("Ann", messages.single().chatSender.name)
        assertTrue(HostExample.texts(activity.window.decorView).contains("hello clan"))

        // The embedded chat window over the game, which the host opens through the facade, shows the same feed.
        val window = SupercellId.presentChatWindow(game, "feed-1", 0, 200, 800, 1000)
        HostExample.runUi()
        assertTrue(HostExample.texts(window.window!!.decorView).contains("hello clan"))
        window.dismiss()
    }
}
