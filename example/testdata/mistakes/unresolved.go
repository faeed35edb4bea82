package mistakes

func Double(n int) int {
	return n * factor
}
