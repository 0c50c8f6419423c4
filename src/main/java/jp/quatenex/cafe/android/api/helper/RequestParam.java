package jp.quatenex.cafe.android.api.helper;

/**
 * 요청하는 파라미터를 추상화하기 위한 인터페이스 POST인 경우와 GET인 경우 URL Parameter가 필요한 경우
 * JSON으로 POST Payload를 보내야 하는 경우 등을 파라미터로서 전달하게 된다.
 */
public interface RequestParam {
}
