package com.sellerex.id

class AvatarImageHandler(private val imageId: String) : Function4<ByteArray?, Int, Int, Int, Unit> {
    public override fun invoke(p1: ByteArray?, p2: Int, p3: Int, p4: Int) {
        // Unlike the other handlers, no account check is made here. No image reaches the host as an empty one.
        SupercellId.delegate?.avatarImageData(p1 ?: ByteArray(0), p2, p3, p4, imageId)
    }

    // The name the avatar drawers use.
    fun onImage(data: ByteArray?, length: Int, width: Int, height: Int) = invoke(data, length, width, height)
}
