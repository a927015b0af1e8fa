package com.aldevex.chat.on_boarding.models

/**
 * The chat server's answer to an on-boarding step: the next step and its value (such as the phone
 * number a code was texted to), or the reason the answer was refused ([error]); after the last
 * step, the user's chat profile has been kept. [session] names the on-boarding on the server.
 */
class OnBoardingStep(
    val next: OnBoardingAction?,
    val value: String?,
    val error: String?,
    val session: String?
)
