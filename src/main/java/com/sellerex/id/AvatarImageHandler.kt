package com.sellerex.id

class AvatarImageHandler(private val imageId: String) : Function4<ByteArray, Int, Int, Int, Unit> {
    public override fun invoke(p1: ByteArray, p2: Int, p3: Int, p4: Int) {
        // Unlike the other handlers, no account check is made here.
        SupercellId.delegate?.avatarImageData(p1, p2, p3, p4, imageId)
    }

}
