package mistakes

func Check(n int) {
	if n < 0 {
		panic("negative")
	}
	return
	println(n)
}
